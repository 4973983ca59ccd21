package game2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.alleto.newelements.BoardPanel;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.R;

import app.graphics.BitmapSprite;

import game.Assets;
import game.SaveGame;
import game.SoundPlayer;
import game.TileMap;
import game.TouchEvent;

import java.util.ArrayList;

import text.TextRenderer;

import support.RandomUtil;

/**
 * Base board holding the tile grid, clock, score multipliers and effect lists; subclasses supply
 * the touch handling.
 */
public abstract class Board extends SaveGame {
	// The value the class had before its members were renamed, so saved games keep loading.
	private static final long serialVersionUID = 8231760718344747450L;

	protected long doubleScoreMs = 0;
	protected long tripleScoreMs = 0;
	public int tapX = 0;
	public int tapY = 0;

	abstract public void handleIdle();

	abstract public void onTouchDown(int x, int y, TouchEvent event);

	abstract public void onTouchDrag(TouchEvent start, TouchEvent current,
			int screenWidth, int screenHeight, GameContext context);

	/**
	 * A value specifying the size of each tile, in pixels.
	 */
	public int tileWidth;
	public int tileHeight;
	/**
	 * An object that decides what type of tile to place.
	 */
	protected SpawnTable spawner;
	protected int offsetX;

	protected int offsetY;
	/**
	 * Game mode: 8 has a shorter time limit, 9 runs without a clock.
	 */
	protected int mode;
	/**
	 * The transient game context.
	 */
	protected transient GameContext game;
	/** Time left, in ms. */
	protected long timeLeftMs;
	/** Number of columns in the level. Set when the level is started. */
	protected int columns;
	/** Number of rows in the level. Set when the level is started. */
	protected int rows;
	/** Player's score. */
	public int score;
	/** Tile the user dragged or moved. */
	protected transient TouchEvent dragStart;
	/** Tile the user dragged tiles onto, or moved from. */
	protected transient TouchEvent dragEnd;

	/**
	 * Grid of all tiles currently placed.
	 */
	protected Tile[][] tiles;

	protected int idleTicks;

	protected ArrayList<Effect2> activePopups;
	protected ArrayList<Tile> extras;
	protected ArrayList<FloatingScore> scorePopups;
	protected ArrayList<Effect> animations;
	private ScoreQueue popupQueue;

	/** True while any tile is in the process of moving. */
	protected boolean moving;

	/** Time elapsed, in ms. */
	protected long elapsedMs;

	protected int sameStateCount;

	protected long countA;
	protected long countB;
	protected int cellHeight;
	protected int cellWidth;

	public transient BitmapSprite[] scoreSprites;
	public transient BitmapSprite[] numberSprites;

	protected transient BitmapSprite roundedBackground;
	protected transient TextRenderer.Listener gameOverText;
	protected long startTime;

	/**
	 * Time limit is 180 s, or 60 s in mode 8, plus 30 s in both cases; slow devices get 10% more.
	 * For example, 210 s becomes 231 s.
	 */
	public Board(GameContext context, int mode, int width, int height) {
		this.game = context;
		this.mode = mode;
		init(width, height);
		timeLeftMs = 180000;
		if (mode == 8) {
			timeLeftMs = 60000;
		}
		timeLeftMs += 30000;
		if (Assets.slowDevice) {
			timeLeftMs = 110 *  timeLeftMs / 100;
		}
		activePopups = new ArrayList<Effect2>();
		extras = new ArrayList<Tile>();
		scorePopups = new ArrayList<FloatingScore>();
		animations = new ArrayList<Effect>();
		popupQueue = new ScoreQueue();
		// restore() builds the sprites and transient state that a freshly built board shares with
		// one loaded from a save.
		restore(context);
	}

	/**
	 * Sets up the grid for a new game.
	 */
	private void init(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		tileHeight = tileWidth = BoardPanel.cellSize;
		int YOffset = Assets.topMargin;
		spawner = new SpawnTable(mode);

		// Outside mode 9 the grid is clipped to what fits on screen; mode 9 keeps the requested
		// size and leaves every cell null.
		int width = Assets.screenWidth / tileWidth;
		int height = (Assets.screenHeight - YOffset) / tileHeight;

		if (mode != 9) {
			this.columns = Math.min(columns, width);
			this.rows = Math.min(rows, height);
		}

		cellHeight = (int) Assets.toBoardY(tileHeight);
		cellWidth = (int) Assets.toBoardX(tileWidth);
		Effect.centerX = tileWidth * this.columns / 2;
		Effect.centerY = tileHeight * this.rows / 2;
		this.tiles = new Tile[this.columns][this.rows];
		if (mode != 9) {
			for (int x = 0; x < this.columns; x++)
				for (int y = 0; y < this.rows; y++) {
					// New tiles start one board-height above their cell and fall into place
					// through setTarget.
					tiles[x][y] = new Tile(columnX(x), rowY(y - this.rows),
							spawner.pickType(elapsedMs));
					tiles[x][y].setTarget(columnX(x), rowY(y));
				}
		}

		shuffle(Tile.decorationIds);

		offsetX = BoardPanel.boardX;

		offsetY = BoardPanel.boardY - game.background.padding;
	}

	/**
	 * Swaps 100 random pairs in place; equal indexes are skipped.
	 */
	private void shuffle(int[] tab) {
		for (int i = 0; i < 100; i++) {
			int first = RandomUtil.nextInt(tab.length);
			int second = RandomUtil.nextInt(tab.length);
			if (first != second) {
				int t = tab[first];
				tab[first] = tab[second];
				tab[second] = t;
			}
		}
	}

	/**
	 * Center of the cell, so column 0 with cellWidth 40 gives 20. Negative rows give positions
	 * above the board.
	 */
	int columnX(int column) {
		int w = cellWidth;
		return (column * w) + (w / 2);
	}

	int rowY(int row) {
		int h = cellHeight;
		return (row * h) + (h / 2);
	}

	public void playSound(int sound) {
		if (game.soundOn) {
			game.sounds.playSound(sound);
		}
	}

	public void onIdle() {
		if (!clockReset && !over)
			handleIdle();
	}

	public void queueScore(int popType) {
		popupQueue.push(popType);
		popupQueue.flush();
	}

	/**
	 * Reset 'time since previous interaction' timers, and deselect all the
	 * (selected) tiles.
	 */
	protected void resetIdle() {
		idleTicks = 0;
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				if (tiles[x][y] != null)
					tiles[x][y].selected = false;
			}
		}
	}

	protected boolean over = false;
	private boolean started = false;

	protected void checkGameOver() {
		// Runs only once: the over flag stops a second game-over text from being queued.
		if (timeLeftMs < 0 && !over) {
			over = true;
			animations.clear();
			startAnimationWith(101, gameOverText);
		}
	}

	boolean lowTimeWarned = false;

	protected void checkLowTime() {
		// Plays the warning sound once on entering the last 2 s, and rearms if time is added back.
		if (timeLeftMs < 2000) {
			if (!lowTimeWarned) {
				playSound(1);
			}
			lowTimeWarned = true;
		} else {
			lowTimeWarned = false;
		}
	}

	/**
	 * Actually invoke a booster.
	 * 
	 * @param popType
	 *            Booster type.
	 * @param targetColor
	 *            The color of the tile if one was tapped.
	 * @param x0
	 *            X coordinate if a tile was tapped directly.
	 * @param y0
	 *            Y coordinate if a tile was tapped directly.
	 */
	protected int activateBooster(int popType, int targetColor, int x0, int y0) {
		// Counts the tiles flagged for clearing. Types 2 and 3 only flag tiles; update() removes
		// them later.
		int score = 0;
		queueScore(popType);
		switch (popType) {
		case 1:
			timeLeftMs += 22000;
			startAnimation(1);
			break;
		case 2:
			playSound(11);
			for (int x = 0; x < columns; x++) {
				for (int y = 0; y < rows; y++) {
					if (tiles[x][y] != null && tiles[x][y].type == targetColor) {
						tiles[x][y].cleared = true;
						score++;
					}
				}
			}
			break;
		case 3:
			playSound(11);
			// A 5x5 block centered on the tapped cell, clipped to the grid edges.
			for (int x = Math.max(0, x0 - 2); x < Math.min(columns, x0 + 3); x++) {
				for (int y = Math.max(0, y0 - 2); y < Math.min(rows, y0 + 3); y++) {
					if (tiles[x][y] != null) {
						tiles[x][y].cleared = true;
						score++;
					}
				}
			}
			break;
		case 4:
			// The double and triple multipliers exclude each other; switching one on cancels the
			// other.
			tripleScoreMs = 0;
			doubleScoreMs = 60000;
			startAnimation(4);
			break;
		case 5:
			this.doubleScoreMs = 0;
			this.tripleScoreMs = 60000;
			startAnimation(5);
			break;
		}
		return score;
	}

	protected void startAnimation(int type) {
		// The scan stops before index 0, so an effect at the head of the queue does not block a
		// duplicate of the same type.
		for (int i = animations.size(); --i > 0;) {
			Effect e = animations.get(i);
			if (e.type == type) {
				return;
			}
		}
		switch (type) {
		case 1:
			playSound(3);
			break;
		case 4:
		case 5:
			playSound(10);
			break;
		case 100:
			playSound(9);
			break;
		}
		animations.add(new Effect(type));
	}
	protected void startAnimationWith(int type, TextRenderer.Listener text) {
		for (int i = animations.size(); --i > 0;) {
			Effect e = animations.get(i);
			if (e.type == type) {
				return;
			}
		}
		animations.add(new Effect(type, text));
	}

	/**
	 * Erase marks on tiles when dragged or moved.
	 */
	protected void clearMarks() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				if (tiles[x][y] != null) {
					tiles[x][y].shaking = false;
				}
			}
		}
	}

	/**
	 * Erase hints, which are tiles with their 'selected' flag set.
	 */
	protected void clearHints() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				if (tiles[x][y] != null) {
					tiles[x][y].selected = false;
				}
			}
		}
	}

	/**
	 * A tile was dragged without creating a valid match. Play an error sound
	 * and draw it as 'shaking'.
	 */
	protected void popTileAt(int x0, int y0) {
		playSound(12);
		if (tiles[x0][y0] != null) {
			tiles[x0][y0].startBounce();
		}
	}

	/**
	 * Find cell containing the x,y point specified.
	 */
	protected int[] findTileAtCell(int x, int y) {
		for (int x0 = 0; x0 < columns; x0++) {
			for (int y0 = 0; y0 < rows; y0++) {
				if (tiles[x0][y0] != null) {
					boolean found = Math.abs(tiles[x0][y0].posX - x) < cellWidth / 2;
					if (!found && x0 == 0 && x < tiles[x0][y0].posX) {
						found = true;
					}
					if (!found && x0 == columns - 1 && x > tiles[x0][y0].posX) {
						found = true;
					}
					boolean found2 = Math.abs(tiles[x0][y0].posY - y) < cellHeight / 2;
					if (!found2 && y0 == 0 && y < tiles[x0][y0].posY) {
						found2 = true;
					}
					// The bottom row accepts a point only up to one cell height below its tile
					// center.
					if (!found2 && y0 == rows - 1 && y >= tiles[x0][y0].posY
							&& y <= tiles[x0][y0].posY + cellHeight) {
						found2 = true;
					}
					if (found && found2) {
						return new int[] { x0, y0 };
					}
				}
			}
		}
		return null;
	}

	/**
	 * Find cell under mouse pointer
	 * 
	 * @param from
	 *            TouchDown event for the tap.
	 * @return An int[2] containing the x,y coordinates of the cell under the
	 *         tap, or null if there was none.
	 */
	protected int[] findTileForPoint(TouchEvent from) {
		return findTileAtCell((int) Assets.toBoardX(from.getX() - offsetX),
				(int) Assets.toBoardY(from.getY() - offsetY));
	}

	protected long pauseOffset = 0;
	protected boolean clockReset = false;

	/**
	 * Must run before any draw or update after deserialization, because sounds, sprites,
	 * gameOverText and game are transient.
	 */
	@Override
	public void restore(GameContext context) {
		this.game = context;
		sounds = context.sounds;

		tileHeight = tileWidth = BoardPanel.cellSize;
		cellHeight = (int) Assets.toBoardY(tileHeight);
		cellWidth = (int) Assets.toBoardX(tileWidth);
		Effect.centerX = tileWidth * columns / 2;
		Effect.centerY = tileHeight * rows / 2;
		offsetX = BoardPanel.boardX;
		offsetY = BoardPanel.boardY - game.background.padding;

		// Restarts the wall-clock reference so that time spent saved or paused is not charged
		// against the player.
		startTime = System.currentTimeMillis();
		pauseOffset = 0;

		Effect.centerX = tileWidth * columns / 2;
		Effect.centerY = tileHeight * rows / 2;
		if (mode != 9) {
			gameOverText = context.screen.textRenderer.createText("GAME OVER");
		}
		Bitmap bitmap=Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		int margin = tileWidth / 16;
		RectF rect=new RectF(margin, margin, tileWidth - margin, tileHeight - margin);
		
		canvas.drawRoundRect(rect, 3.f * margin, 3.f * margin, context.boardPainter.highlightPaint);
		roundedBackground = new BitmapSprite(bitmap);
		scoreSprites = new BitmapSprite[5];
		scoreSprites[0] = Assets
				.loadSprite(14, game.activity, game.activity.screenInfo.getScale());
		scoreSprites[1] = Assets
				.loadSprite(15, game.activity, game.activity.screenInfo.getScale());
		scoreSprites[2] = Assets
				.loadSprite(16, game.activity, game.activity.screenInfo.getScale());
		scoreSprites[3] = Assets
				.loadSprite(17, game.activity, game.activity.screenInfo.getScale());
		scoreSprites[4] = Assets
				.loadSprite(18, game.activity, game.activity.screenInfo.getScale());

		numberSprites = new BitmapSprite[6];
		numberSprites[0] = Assets
				.loadSprite(20, game.activity, game.activity.screenInfo.getScale());
		numberSprites[1] = Assets
				.loadSprite(21, game.activity, game.activity.screenInfo.getScale());
		numberSprites[2] = Assets
				.loadSprite(22, game.activity, game.activity.screenInfo.getScale());
		numberSprites[3] = Assets
				.loadSprite(23, game.activity, game.activity.screenInfo.getScale());
		numberSprites[4] = Assets
				.loadSprite(24, game.activity, game.activity.screenInfo.getScale());
		numberSprites[5] = Assets
				.loadSprite(25, game.activity, game.activity.screenInfo.getScale());
	}

	/**
	 * Create a new tile in an empty column. Col must have at least one empty
	 * space.
	 */
	public void refillColumn(int col, int row) {
		// count tiles still above the board so the new one spawns above them
		int tilesAbove = 0;
		for (int y = 1; y < tiles[col].length; y++) {
			if (tiles[col][y] != null && tiles[col][y].posY < rowY(0)) {
				tilesAbove++;
			}
		}
		tiles[col][row] = new Tile(columnX(col), rowY(-1 - tilesAbove),
				spawner.pickType(elapsedMs));
		tiles[col][row].setTarget(columnX(col), rowY(row));
	}

	int hintCount = 0;
	protected int shuffleCount = 0;

	protected boolean finished;

	/** Value of moving during the previous update. */
	protected boolean matchedBefore;
	protected boolean hasMatch;

	public boolean clearDecorations = false;
	int moves = 0;

	protected transient SoundPlayer sounds;

	public boolean update() {
		if (game.activity.focusLost) {
		    return false;
		}

		updateClock();
		// Exactly 100 idle ticks with no match shape available starts the type 100 animation, once
		// per idle stretch.
		if (++idleTicks == 100) {
			if (!BoardRules.findMatchShape(tiles,true)) {
				startAnimation(100);
			}
		}

		matchedBefore = moving;
		moving = false;

		// First, check for any tiles that need to be cleared, and clear them.
		int oldScore = score;
		int clearCount = 0;
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				if (tiles[x][y] == null) {
					if (y == 0) {
						if (!over) {
							refillColumn(x, y);
						}
					}
				} else {
					if (tiles[x][y].moveTowardTarget())
						moving = true;
					// Clears at most 2 tiles per frame, spreading the sounds and popups over time.
					// Once the game is over, every remaining tile drains this way.
					if ((tiles[x][y].cleared || over) && clearCount < 2) {
						
						clearCount++;
						playMatchSound();
						addScorePopup(tiles[x][y]);
						if (!over) {
							int points = tiles[x][y].scoreValue();
							if (doubleScoreMs > 0)
								points *= 2;
							if (tripleScoreMs > 0)
								points *= 3;
							score += points;
							clearMarks();
							activateBooster(tiles[x][y].popFrames, tiles[x][y].type, x, y);
							scorePopups.add(new FloatingScore(tiles[x][y].posX,
									tiles[x][y].posY, points));
						}
						sameStateCount = 0;
						tiles[x][y] = null;
					}
				}
			}
		}

		// The score crossed a multiple of 1000, so a time bonus is granted. For example, 980 to
		// 1010 compares 980 > 10.
		if (oldScore % 1000 > score % 1000) {
			timeLeftMs += 22000;
			startAnimation(1);
		}

		// now find any three in a row matches
		// if a match is found, set the cleared flag
		if (!moving) {
			BoardRules.resolveMatches(tiles, popupQueue);
		}

		// Finally, apply gravity to any tiles left in the board
		BoardRules.applyGravity(tiles, this);

		if (moving != matchedBefore) {
			sameStateCount = 0;
		} else {
			if (!moving)
				sameStateCount++;
			// After 5 frames of standing still, look for a possible move. If none exists 6 times
			// in a row, 3 random tiles are flagged to break the deadlock.
			if (sameStateCount == 5) {
				hasMatch = BoardRules.findMatchShape(tiles,false);
				if (!hasMatch) {
					shuffleCount++;
					if (shuffleCount >= 6) {
						markRandomTiles();
					} else {
						startAnimation(100);
					}
				} else {
					shuffleCount = 0;
				}
			}
		}

		int n = activePopups.size();
		// Walks backwards so that removing an element does not skip the next one.
		while (--n >= 0) {
			if (activePopups.get(n).advance())
				activePopups.remove(n);
		}

		n = scorePopups.size();
		while (--n >= 0) {
			if (scorePopups.get(n).advance())
				scorePopups.remove(n);
		}

		// Only the head animation advances, so effects run one after another.
		if (animations.size() > 0) {
			if (animations.get(0).advance())
				animations.remove(0);
		}
		checkGameOver();
		if (over) {
			return true;
		}
		if (hintCount > 0) {
			hintCount--;
		}
		checkLowTime();
		return false;
	}

	protected void addScorePopup(Tile tile) {
		activePopups.add(new Effect2(Assets.toScreenX(tile.posX), Assets
				.toScreenY(tile.posY)
				- tileHeight / 2, TileMap.colors[tile.type]));
	}

	protected void playMatchSound() {
		// hintCount caps match sounds at 4 until update() decrements it, one per frame.
		if (hintCount < 4 && timeLeftMs > 0) {
			playSound(2);
			hintCount++;
		}
	}

	public void draw(Canvas canvas, GameContext context) {
		if (context.background.draw(canvas,context,context.screen.backdrop, true)) {
			return;
		}
		canvas.translate(offsetX, offsetY);
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				if (tiles[x][y] != null) {
					tiles[x][y].draw(canvas, context, context.screen.effectSprites,
							this);
				}
			}
		}
		for (Effect2 effect : activePopups) {
			effect.draw(canvas, context);
		}
		for (Tile tile : extras) {
			tile.draw(canvas, context, context.screen.effectSprites, this);
		}
		for (FloatingScore popup : scorePopups) {
			popup.draw(canvas, context, context.screen.effectSprites);
		}
		if (animations.size() > 0) {
			animations.get(0).draw(canvas, context, numberSprites);
		}
		canvas.translate(-offsetX, -offsetY);
		// Counts 200 draw frames; if the screen timer was mostly negative, the game is marked
		// finished.
		if (!finished) {
			if (context.screen.sleepTime < 0) {
				countA++;
			} else {
				countB++;
			}
			if (countA + countB > 200) {
				if (countA > countB) {
					finished = true;
				}
			}
		}

	}
	/**
	 * Negative time shows as 00:00; for example, 125000 ms gives 02:05.
	 */
	String formatTime(long timeLeft) {
		if (timeLeft < 0) {
			timeLeft = 0;
		}
		String s = "";
		int t = (int) (timeLeft / 1000 / 60);
		if (t <= 9) {
			s += "0";
		}
		s += t;
		s += ":";
		timeLeft -= t * 1000 * 60;
		t = (int) (timeLeft / 1000);
		if (t <= 9) {
			s += "0";
		}
		s += t;
		return s;
	}

	/**
	 * Update the player's time left.
	 */
	protected void updateClock() {
		if (mode == 9)
			return;
		long now = System.currentTimeMillis();
		// pauseOffset is a one-shot amount set by setElapsed and subtracted from the next tick
		// only. A negative result stops the clock and sets clockReset, which stops idle handling.
		long elapsed = now - startTime - pauseOffset;
		pauseOffset = 0;
		if (elapsed < 0) {
			clockReset = true;
			timeLeftMs = 0;
			elapsedMs = 0;
		} else {
			if (!over) {
				elapsedMs += elapsed;
			}
			timeLeftMs -= elapsed;
			doubleScoreMs -= elapsed;
			tripleScoreMs -= elapsed;
			startTime = now;
		}
	}

	protected void markRandomTiles() {
		for (int i = 0; i < 3; i++) {
			int x = RandomUtil.nextInt(columns);
			int y = RandomUtil.nextInt(rows);
			if (tiles[x][y] != null)
				tiles[x][y].cleared = true;
		}
	}

	@Override
	public boolean isCompleted() {
		return over;
	}

	@Override
	public void setElapsed(long elapsed) {
		pauseOffset = elapsed;
	}

	public String getScoreText(Context context)	{
		return context.getString(R.string.napis_score) + " " + score;
	}
	public String getTimeText(Context context)	{
		return context.getString(R.string.napis_time) + " " + formatTime(timeLeftMs);
	}

	protected void resetIdleCount() {
		idleTicks = 0;
	}

}
