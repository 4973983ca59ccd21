/*
 * Runs a sliding-tile picture puzzle on a square grid whose side comes from sizes by level,
 * through three states: 0 shuffles by random legal moves, 1 takes taps and animates each slide,
 * and 2 shows the solved picture. A play screen calls setupBoard and setState(0), then calls
 * update once per tick, draw each frame and onTap for each touch. A solve is checked only when a
 * slide ends, and that moment, with startTime, drives the time and score text.
 */
package puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.R;

import app.graphics.BitmapSprite;
import game.SaveGame;
import text.TextRenderer;

public class PuzzleBoard extends SaveGame
{
	/**
	 * Indexed [x][y]; each cell holds a tile number from 1 to cols*rows in row-major solved order,
	 * or 0 for the empty cell.
	 */
	private int[][]grid;
	/**
	 * Static, so all boards share one size and each constructor overwrites it.
	 */
	public static int cols=3;
	public static int rows=3;
	private int originX;
	private int originY;
	/**
	 * Transient, so Java serialization skips these, and setupBoard must run again before draw.
	 */
	private transient Bitmap tileSheet;
	private float tileWidth;
	private float tileHeight;
	private transient BitmapSprite cellOverlay;
	public long startTime;
	private long solvedTime=0;
	int state=0;
	int moveCount=0;
	
	/**
	 * Left, up, right, down; slideDirection stores an index into this order, and draw depends on
	 * it.
	 */
	int[][]directions={{-1,0},{0,-1},{+1,0},{0,+1}};
	int lastDx=0,lastDy=0;
		
	boolean sliding=false;
	int slideStep=0;
	int slideToX=0;
	int slideToY=0;
	int slideDirection=0;
	
	private boolean showHints;
	
	private int level;
	
	public static int[]sizes={3,4,5};
	
	@Override
	public void restore(GameContext context)
	{
	}
	
	public PuzzleBoard(int level,boolean showHints)
	{
		this.level=level;
		this.showHints=showHints;
		
		cols=sizes[level];
		rows=sizes[level];
		
		grid=new int[cols][rows];
		int i=1;
		
		for(int y=0;y<rows;y++)
			for(int x=0;x<cols;x++)
			{
				grid[x][y]=i;
				i++;
			}
		// Starts as solved, so the full picture shows until a play screen calls setState(0).
		setState(2);
	}
	
	private int randomIndex(int n)
	{
		return (int)(n*Math.random());
	}
	
	boolean isInside(int x,int y)
	{
		return x<cols&&y<rows&&x>=0&&y>=0;
	}
	
	private void shuffle()
	{
		// Find the empty cell.
		int emptyX=0;
		int emptyY=0;
		
		for(int y=0;y<rows;y++)
		{
			emptyX=0;
			int i=0;
			
			while(i<cols&&grid[i][y]!=0)
			{
				i++;
				emptyX=i;
			}	
			
			if(i<cols)
			{
				emptyY=y;
				break;
			}
		}
		
		// Move a random neighbour into it, never undoing the previous move.
		boolean ok=false;
		
		// The loop ends because on these grids (side 3 or more) the empty cell has at least two
		// neighbours, so some direction is not the reverse of the last.
		while(!ok)
		{
			int index=randomIndex(directions.length);
		
			int dx=directions[index][0];
			int dy=directions[index][1];
			
			int neighbourX=emptyX+dx;
			int neighbourY=emptyY+dy;
			
			if(isInside(neighbourX,neighbourY)&&!(dx==-lastDx&&dy==-lastDy))
			{
				lastDx=dx;
				lastDy=dy;
				
				grid[emptyX][emptyY]=grid[neighbourX][neighbourY];
				grid[neighbourX][neighbourY]=0;
				ok=true;
			}
		}
	}
	
	private void setOrigin(int x,int y)
	{
		originX=x;
		originY=y;
	}

	@Override
	public boolean isCompleted()
	{
		if(state==0)
			return false;
		else if(state==2)
			return true;
		else
		{
			boolean ok=true;
			int id=1;
			
			for(int y=0;y<rows;y++)
				for(int x=0;x<cols;x++)
				{
					int i=grid[x][y];
					
					// The last cell is not checked, so a 3x3 board counts as solved once the first
					// eight cells read 1 to 8 in row order.
					if(i!=id&&id!=rows*cols)
						ok=false;
					
					id++;
				}
			
			return ok;
		}
	}
	
	private void finishGame(GameContext context)
	{
		if(isCompleted())
		{
			grid[cols-1][rows-1]=cols*rows;
			
			if(solvedTime<=0)
			{
				context.sounds.playSound(0);
				solvedTime=System.currentTimeMillis();
			}
			
			setState(2);
		}
	}
	
	public void onTap(float tapX,float tapY,GameContext context)
	{
		if(state!=1)
			return;
		
		float x=tapX-originX;
		float y=tapY-originY;
		
		// Rounded down, so a tap left of or above the origin gives a negative cell that isInside
		// rejects.
		int i=(int)Math.floor(x/tileWidth);
		int j=(int)Math.floor(y/tileHeight);
		
		if(!isInside(i,j))
			return;
		
		// The tile value moves at once; the slide fields only animate it from the old cell to
		// x2,y2, and update calls finishGame when the animation ends.
		if(grid[i][j]!=0)
		{
			for(int d=0;d<directions.length;d++)
			{
				int dx=directions[d][0];
				int dy=directions[d][1];
				int x2=i+dx;
				int y2=j+dy;
				
				if(isInside(x2,y2)&&grid[x2][y2]==0)
				{
					grid[x2][y2]=grid[i][j];
					grid[i][j]=0;
					
					slideDirection=d;
					slideStep=0;
					slideToX=x2;
					slideToY=y2;
					sliding=true;
					context.sounds.playSound(2);
					
					break;
				}
			}
		}
	}

	public void draw(Canvas g,TextRenderer tex)
	{
		for(int i=0;i<rows;i++)
			for(int j=0;j<cols;j++)
			{
				int index=grid[j][i];
				
				if(index>0)
				{
					index--;
					int col=index%cols;
					int row=index/cols;
					
					float dX=0;
					float dY=0;
					
					// Sliding
					if(sliding&&slideToX==j&&slideToY==i)
					{
						// The offset starts one tile back toward the source cell and shrinks by an
						// eighth per step: moving left (direction 0) at step 0 gives dX =
						// +tileWidth, drawing the tile on its old cell, and step 8 gives 0.
						dX=-tileWidth*(8-slideStep)*directions[slideDirection][0]/8.0f;
						dY=-tileHeight*(8-slideStep)*directions[slideDirection][1]/8.0f;
					}
					
					g.save();
					
					g.clipRect(originX+j*tileWidth+dX,originY+i*tileHeight+dY,originX+j*tileWidth+tileWidth+dX,originY+i*tileHeight+tileHeight+dY);
					
			        g.drawBitmap(tileSheet,originX+j*tileWidth+dX-col*tileWidth,originY+i*tileHeight+dY-row*tileHeight,null);
			        
			        if(showHints&&state==1)
			        {
			        	int x=(int)(originX+j*tileWidth+dX+tileWidth-tileWidth/16);
			        	int y=(int)(originY+i*tileHeight+dY+tileHeight-tex.lineHeight);
			        	
			        	tex.drawLabel(g,x,y,""+(index+1));
			        }
			        
			        g.restore();
				}
			}
	
        if (state!=2)
			for(int i=0;i<rows;i++)
				for(int j=0;j<cols;j++)
					cellOverlay.drawCentered(g,originX+j*tileWidth+tileWidth/2,originY+i*tileHeight+tileHeight/2);
	}

	public void update(GameContext context)
	{
		if(state==0)
		{
			shuffle();
			
			moveCount++;
			
			// Play begins after (level+1)*100+1 random moves, e.g. 101 on the first level, and
			// only then does the clock start.
			if(moveCount>(level+1)*100)
			{
				startTime=System.currentTimeMillis();
				setState(1);
			}
		}
		else if(state==1)
		{
			if(sliding)
			{
				// The slide lasts eight steps; the call after the last one ends it and checks for
				// a solve.
				if(slideStep<8)
					slideStep++;
				else
				{
					sliding=false;
					finishGame(context);
				}
			}
		}
	}

	void setState(int state)
	{
		if(state==0)
		{
			grid=new int[cols][rows];
			int i=1;
			
			for(int y=0;y<rows;y++)
				for(int x=0;x<cols;x++)
				{
					grid[x][y]=i;
					i++;
				}
			
			grid[cols-1][rows-1]=0;
			moveCount=0;
		}
		
		this.state=state;
	}

	public long getElapsedTime() 
	{
		return solvedTime>0?System.currentTimeMillis()-solvedTime:0;
	}
	
	@Override
	public void setElapsed(long time)
	{
		if(solvedTime<=0)
			startTime+=time;
	}

	public int getElapsedSeconds() 
	{
		int time=solvedTime>0?((int)(solvedTime-startTime)/1000):(int)(System.currentTimeMillis()-startTime)/1000;
		
		if(state==0)
			return 0;
		else
			return time;
	}

	public String getTimeText()
	{
		int time=getElapsedSeconds();
		
		String text="TIME: ";
		
		int min=time/60;
		
		if(min<10)
			text+="0";
		
		text+=min;
		text+=":";
		
		int sec=time%60;
		
		if(sec<10)
			text+="0";
		
		text+=sec;
		
		return text;
	}

	public int getNextLevelIndex(boolean restart) 
	{
		int i=level;
		
		if(hasNextLevel()&&!restart)
			i++;
		
		return i;
	}

	public int getLevel() 
	{
		return level;
	}
	
	public int getScore()
	{
		// Starts at 100 per cell and loses one per second, never below 1: a 4x4 board solved in 95
		// seconds scores 1505.
		return Math.max(1,cols*rows*100-getElapsedSeconds());
	}

	public String getScoreText() 
	{
		String text="0000"+getScore();
		text="SCORE: "+text.substring(text.length()-4);
		
		return text;
	}


	public void setupBoard(GameContext context,BitmapSprite bmp,Rect board)
	{
		tileSheet=bmp.bitmap;
		tileWidth=tileSheet.getWidth()/cols;
		tileHeight=tileSheet.getHeight()/rows;
		// Centres the sheet in the board rectangle: a 900-pixel-wide sheet in a 1080-wide
		// rectangle at left 0 gives originX 90.
		setOrigin(board.left+(board.width()-tileSheet.getWidth())/2,board.top+(board.height()-tileSheet.getHeight())/2);
		
        Bitmap cell=Bitmap.createBitmap((int)(tileWidth),(int)(tileHeight),Bitmap.Config.ARGB_8888);
        Canvas cellcanvas=new Canvas(cell);
        cellcanvas.drawRect(0,0,cell.getWidth(),cell.getHeight(),context.boardPainter.outlinePaint);
        
        cellOverlay=new BitmapSprite(cell);
	}

	public boolean hasNextLevel() 
	{
		return level<sizes.length-1;
	}
	
	public static String getPiecesLabel(Context context,int level)
	{
		int side=sizes[level];
		String piecesText=context.getString(R.string.napis_pieces);
		// The empty cell is not counted, so side 4 gives 15 pieces.
		int size=side*side-1;
		
		return ""+size+" "+piecesText;
	}
}
