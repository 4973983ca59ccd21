/*
 * Lays out levelCount buttons in centered rows below a title and subtitle and maps taps on them to
 * level indexes. The constructor fixes the row width and vertical placement once. drawContent
 * draws each row through drawLevelRow, where the button for level n uses hit index n. Subclasses
 * supply each button's label and what choosing a level does.
 */
package game;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.R;

import text.TextRenderer;

public abstract class LevelSelectScreen extends GameLogic
{
	private TextRenderer.Listener titleLabel;
	private TextRenderer.Listener subtitleLabel;
	private int levelCount;
	private int titleY;
	private int listY;
	private int pageCount;
	private int perRow;
	private int cellWidth;
	private int cellHeight;
	private int spacing;
	private int rowGap;

	public LevelSelectScreen(GameContext state, int levelCount)
	{
		super(state);
		this.levelCount = levelCount;
        titleLabel = state.screen.headerFont.createLabel(SaveGame.getTitle(state.activity, state.gameMode));
        subtitleLabel = state.screen.textFont.createLabel(state.activity, R.string.napis_select_level);
        this.cellWidth = state.screen.cellSize;
        this.cellHeight = state.screen.spacing;
        // Gap between buttons, one thirty-second of a cell.
        this.spacing = cellWidth / 32;
		// Buttons per row: how many cell-plus-gap widths fit across the screen.
		this.perRow = Assets.screenWidth / (this.cellWidth + this.spacing);
        this.rowGap = 0;
        // pageCount is the number of rows, levelCount divided by perRow and rounded up. For
        // example, 20 levels at 6 per row give 3 full rows plus a partial one, so 4.
        pageCount = levelCount / perRow;
        if (levelCount % perRow != 0)
        	pageCount++;
        // Vertical space left after the title, subtitle and all rows.
        int height = Assets.screenHeight - Assets.topMargin - titleLabel.height - subtitleLabel.height - pageCount * (cellHeight + spacing + rowGap);
		titleY = titleLabel.height / 2;
		listY = titleLabel.height + subtitleLabel.height;
		// When the spare space exceeds two title heights, the title moves down 7/8 of its height,
		// or another 3/8 beyond that when it exceeds three, and the list drops one title height.
		// Example: title 80, subtitle 40 and 300 spare give titleY 40 + 30 + 70 = 140, height 220,
		// and listY 120 + 80 + 66 = 266.
		if (height > titleLabel.height * 2)
		{
			if (height > titleLabel.height * 3)
				titleY = (titleY + (titleLabel.height * 3 / 8));
			titleY = titleY + (titleLabel.height * 7 / 8);
			height = height - titleLabel.height;
			listY = listY + titleLabel.height;
		}
		// A further 30% of what remains pushes the list down.
		listY = listY + (height * 3 / 10);
	}
	
	private void drawLevelRow(Canvas canvas, int y, int levelOffset, int labelCount, boolean showHit)
	{
		// Left edge that centers labelCount cells and their gaps. For example, width 720, cell
		// 100, gap 3 and three cells give (720 - 300 - 6) / 2 = 207.
		int left = (Assets.screenWidth - cellWidth * labelCount - (labelCount - 1) * spacing) / 2;
		for (int i = 0; i < labelCount; i++)
		{
			int center = left + i * cellWidth + cellWidth / 2 + i * spacing;
			// The hit index equals the level index, so the touched button is drawn highlighted.
			boolean hit = state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == levelOffset + i;
			state.screen.drawButton(canvas, center, y + cellHeight / 2, showHit, getLevelLabel(levelOffset + i), hit);
		}
	}
	
	@Override
	public void drawContent(Canvas canvas)
	{
        if (state.background.draw(canvas, state, 0, false))
            return;
        
        titleLabel.drawAt(canvas, Assets.screenWidth / 2, titleY);
        subtitleLabel.drawCentered(canvas, Assets.screenWidth / 2,titleY + titleLabel.height / 2);
        
		boolean showHit = !state.currentElement.hasHitAreas();
        int y = listY;
        for (int index = 0; index < levelCount; index += perRow)
        {
            // The last row may be shorter and holds only the remaining levels.
            int count = Math.min(levelCount - index, perRow);
            drawLevelRow(canvas, y, index, count, showHit);
            y = y + cellHeight + spacing + rowGap;
        }
        state.screen.drawHud(canvas, showHit, false);
        state.screen.drawHomeButton(canvas, showHit);
	}
    
    @Override
	public boolean onHit(int x, int y)
	{
		int hit = hitTest(x, y);
		// The last two hit indexes belong to the sound toggle and the game select, so level hits
		// must stay below them.
		if (hit == super.lastHitIndex() - 1)
		{
			super.toggleSound(false);
			return true;
		}
		if (hit == super.lastHitIndex())
		{
			super.openGameSelect();
			return true;
		}
        // Negative hits, which match no target, are ignored, and the path that picks a level still
        // returns false.
        if (hit >= 0)
        	onLevelChosen(hit);
		return false;
	}
   
	/**
	 * Receives the zero-based index of the tapped button.
	 */
	protected abstract void onLevelChosen(int level);
	protected abstract String getLevelLabel(int level);
	
    @Override
	public boolean onBackPressed()
	{
        // Returns true after asking for an update.
        requestUpdate();
        return true;
	}
    
   
    @Override
    public void onTick()
    {
    	state.background.release();
    	super.resetPlayback();
    }
    
    
    
}
