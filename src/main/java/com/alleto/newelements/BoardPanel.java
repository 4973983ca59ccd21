/*
 * Draws the game screen's score header, board cells, piece queue and effects, and maps touch
 * coordinates back to board columns, rows and queue slots. setup() stores the host context, builds
 * the text labels, places the queue from the board geometry inherited from BoardRules, loads the
 * best scores for the mode and picks up the session; the draw and hit-test methods then read those
 * fields. Labels, host and session are transient, so after deserialization setup() has to run
 * again before anything that reads them.
 */
package com.alleto.newelements;

import android.graphics.Canvas;

import game.AnimatedTile;
import game.BoardCell;
import game.Creature;
import game.GameBoard;
import game.Assets;
import game.ItemEffect;
import game.MovingItem;
import game.ParticleEffect;
import text.TextRenderer.Listener;

import java.io.Serializable;
import java.util.ArrayList;

public class BoardPanel extends BoardRules implements Serializable {
	// The value the class had before its members were renamed, so saved games keep loading.
	private static final long serialVersionUID = -3680111831680415515L;

	private transient String breakingNewsText;
	private transient String youAreText;
	
	public int lowerY;
	public int baseY;
	public int itemSpacing;
	private int centerX;

	private transient GameContext host;
	private int bestValue = -1;
	private int worldBestValue = -1;

	public transient Listener levelLabel;
	public transient Listener scoreLabel;
	public transient Listener worldScoreLabel;
	public transient Listener bestScoreLabel;
	public transient Listener worldScoreValue;
	public transient Listener bestScoreValue;
	public transient Listener comboLabel;
	public transient Listener targetLabel;

	private int levelIndex = 0;
	private boolean compact;

	private transient GameSession gameState;
	private int columns, rows;

	public BoardPanel(int columns, int rows, GameContext host, boolean compact) {

		this.compact = compact;
		this.columns = columns;
		this.rows = rows;

	}

	/**
	 * Places the two labels side by side as one block centred on the screen width. For example,
	 * widths 100 and 60 on a 480-wide screen start at x=160, with the second label at 260. Both
	 * are drawn with fade value 130 at a y taken from the second label's bottom and the first
	 * label's height.
	 */
	private void drawTwoLabelsCentered(Canvas canvas, Listener first,
			int alignBottomY, Listener second) {
		int secondWidth = second.getWidth();
		int firstWidth = first.getWidth();
		int totalWidth = secondWidth + firstWidth;

		int startX = (Assets.screenWidth - totalWidth) / 2;

		int firstY = alignBottomY + (second.bottom - first.getHeight());
		int secondY = alignBottomY + (second.bottom - first.getHeight());

		first.drawFaded(canvas, startX, firstY, 130);
		second.drawFaded(canvas, startX + firstWidth, secondY, 130);
	}

	/**
	 * Centres the whole "label, space, number" group on labelLeftX rather than starting it there.
	 * With label 80, space 10 and digits 30 around x=300, the label starts at 240 and the number
	 * at 330.
	 */
	private void drawLabelValue(Canvas canvas, Listener label, int value,
			int labelLeftX, int y) {
		int labelWidth = label.getWidth();
		int valueWidth = host.screen.scoreFont.getTextWidth("" + value);
		int spaceWidth = host.screen.scoreFont.getSpaceWidth();
		int totalWidth = labelWidth + spaceWidth + valueWidth;

		int startX = labelLeftX - totalWidth / 2;
		label.draw(canvas, startX, y);
		startX += labelWidth + spaceWidth;
		host.screen.scoreFont.drawNumber(canvas, startX, y, value);
	}

	/**
	 * Same centring as drawLabelValue, but for two prebuilt labels with no gap between them.
	 */
	private void drawPairCentered(Canvas canvas, Listener label1, Listener label2, int labelLeftX, int y) {
		int labelWidth = label1.getWidth()+label2.getWidth();
		int startX = labelLeftX - labelWidth / 2;
		label1.draw(canvas, startX, y);
		startX += label1.getWidth();
		label2.draw(canvas, startX, y);
	}

	
	
	/**
	 * Outside compact mode the header is drawn first, as a side panel in landscape or a top bar
	 * otherwise. Then come the swap highlights, each cell's overlay and tile, and the move hint.
	 * showBonus is a local copy, so clearing it limits the bonus pulse to the first empty
	 * available cell found, scanning column by column.
	 */
	public void draw(Canvas canvas, GameBoard board, int score, int level,
			int totalScore, boolean showBonus, long currentTime, MoveHint hint) {

		// A side margin of 10/64 of the screen width, e.g. 75 px on a 480-wide screen.
		int inset = Assets.screenWidth * 10 / 64;
		int offsetTop = scoreLabel.getHeight() / 8;


		// With no best score known, the header sits lower: half the label height down instead of
		// an eighth.
		if (worldBestValue >= 0 || bestValue >= 0)
			offsetTop = scoreLabel.getHeight() / 8;
		else {
			offsetTop = scoreLabel.getHeight() / 2;
		}

		if (!compact) {
			
			

			// -1 when there is no position observer. Phase 1 shows the breaking-news text after
			// the timestamp and phase 2 the position text; other values draw no banner.
			int phase = host.positionObserver!=null?host.positionObserver.updatePhase(currentTime, host.screen.newsFont,levelIndex):-1;
			if (host.landscape) {
				// y moves down one score-font line per row actually drawn, so skipped rows leave
				// no gap.
				int y = sidePanelY;
				
				if (host.screen.logoLabel != null) {
					host.screen.logoLabel.drawCentered(canvas, sidePanelCenterX, y);
					y += host.screen.logoLabel.bottom;
				}
				if (phase > 0) {
					canvas.drawRect(Assets.screenWidth - sidePanelWidth, clockY,Assets.screenWidth , clockY + host.screen.newsFont.lineHeight
							+ host.screen.newsFont.lineHeight * 2 / 8,host.boardPainter.fillPaint);
					if (phase == 1)
						host.screen.newsFont.drawAnimated(canvas, Assets.screenWidth - sidePanelWidth / 2, clockY + host.screen.newsFont.lineHeight / 8, PositionObserver.timeStamp
								+ breakingNewsText,host.positionObserver.phaseTicks);
					if (phase == 2)
						host.screen.newsFont.drawAnimated(canvas, Assets.screenWidth - sidePanelWidth / 2, clockY + host.screen.newsFont.lineHeight / 8, youAreText
								+ host.positionObserver.position,host.positionObserver.phaseTicks);
				}

				if (level > 0) {
					drawLabelValue(canvas, levelLabel, level, sidePanelCenterX, y);
					y += host.screen.scoreFont.lineHeight;
				}

				drawLabelValue(canvas, scoreLabel, score, sidePanelCenterX, y);

				y += host.screen.scoreFont.lineHeight;
				
				if (worldBestValue >= 0) {
					drawPairCentered(canvas,worldScoreLabel,worldScoreValue,sidePanelCenterX,y);
					y += host.screen.scoreFont.lineHeight;
				}
				
				// The best line is skipped for mode 2, where setup() makes best and world
				// best the same value.
				if (bestValue > 0 && levelIndex != 2) {
					drawPairCentered(canvas,bestScoreLabel,bestScoreValue,sidePanelCenterX,y);
					y += host.screen.scoreFont.lineHeight;
				}

				// The timestamp is refreshed once every 256 ticks, at tick counts 1, 257, 513 and
				// so on.
				if (gameState.tickCount % 256 == 1)
					PositionObserver.stampTime( host.screen.newsFont);
				if (PositionObserver.timeStamp != null
						&& PositionObserver.timeStamp.length() > 0)
					host.screen.newsFont.drawText(canvas, sidePanelCenterX,
							y + host.screen.newsFont.lineHeight, PositionObserver.timeStamp);
			} else {

				// In portrait the banner replaces the whole score row while it is shown.
				if (phase > 0) {
					int y1 = scoreLabel.getHeight() / 2;
					canvas.drawRect( 0, y1-host.screen.newsFont.lineHeight/8,
							Assets.screenWidth,y1+host.screen.newsFont.lineHeight+host.screen.newsFont.lineHeight/8, host.boardPainter.fillPaint);
					if (phase == 1)
						host.screen.newsFont.drawAnimated(canvas,
								Assets.screenWidth / 2,
								y1,
								PositionObserver.timeStamp + breakingNewsText,host.positionObserver.phaseTicks);
					if (phase == 2)
						host.screen.newsFont.drawAnimated(canvas,
								Assets.screenWidth / 2, y1, youAreText
										+ host.positionObserver.position,host.positionObserver.phaseTicks);
				} else {
					host.screen.scoreFont.drawNumberRight(canvas,
							Assets.screenWidth - inset - inset / 4,
							offsetTop, score);

					// The label is placed from scoreFont.lastX as left by the drawNumberRight call
					// above, so the number must be drawn before its label.
					scoreLabel.drawLeftOf( canvas,(int)host.screen.scoreFont.lastX,host.screen.scoreFont.lineHeight+offsetTop - scoreLabel.getHeight());

					if (level > 0) {

						levelLabel.draw( canvas,inset,host.screen.scoreFont.lineHeight+offsetTop - levelLabel.getHeight());
						host.screen.scoreFont.drawNumber(canvas,inset+levelLabel.getWidth(),offsetTop, level);
					}

					// With world best 500 and personal best 300, a score of 400 shows the personal
					// best, while a score of 600 shows the world best. When no world best is known
					// the personal best is shown, and only if it is positive.
					if (worldBestValue > score && bestValue > 0 || worldBestValue<0) {
						if (bestValue > 0) {
							drawTwoLabelsCentered(
									canvas,
									bestScoreLabel,
									(offsetTop
											+ scoreLabel.getHeight() / 16 + host.screen.scoreFont.lineHeight),
									bestScoreValue);
						}
					} else {
						drawTwoLabelsCentered(
								canvas,
								worldScoreLabel,
								(offsetTop
										+ ( scoreLabel.getHeight()) / 16 + host.screen.scoreFont.lineHeight),
								worldScoreValue);
					}
				}
			}
		}

		// Circles mark the swap cell, the anchor cell and the midpoint between them. The *Row
		// fields give x and the *Col fields give y here. For example, swapRow 2 and anchorRow 4
		// put the middle circle 3 cells from boardX.
		if (!compact && gameState != null && gameState.swapRow >= 0) {
			canvas.drawCircle(
					boardX + gameState.swapRow * cellSize + cellSize/ 2,
					boardY + gameState.swapCol * cellSize + cellSize / 2,
					cellSize / 2, host.boardPainter.highlightPaint);
			canvas.drawCircle(
					boardX + gameState.anchorRow * cellSize + cellSize/ 2,
					boardY + gameState.anchorCol * cellSize + cellSize/ 2,
					cellSize / 2, host.boardPainter.highlightPaint);
			canvas.drawCircle((boardX
					+ (gameState.swapRow + gameState.anchorRow) * cellSize
					/ 2 + cellSize/2), (boardY + (gameState.swapCol + gameState.anchorCol)
			* cellSize / 2 + cellSize/2), cellSize / 2,
					host.boardPainter.highlightPaint);
		}

		// The arrays are indexed [column][row]. Each cell's overlay is drawn before its tile, so
		// the tile covers it.
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++) {
				BoardCell slot = board.overlays[i][j];
				if (slot != null) {
					slot.draw( canvas, host.screen.cellSprites, boardX,
							boardY, cellSize, i, j);
				}
				Creature tile = board.tiles[i][j];
				if (tile != null) {
					tile.draw(canvas, host.screen.cellSprites,
							boardX, boardY, cellSize);
				} else if (showBonus && slot!=null && slot.isAvailable()) {
					host.bonusAnimator.drawPulseLabel(
							canvas,
							boardX + cellSize * i + cellSize / 2,
							boardY + cellSize * j + cellSize / 2,
							 null, 0, false,null);
					showBonus = false;
				}
			}

		if (!compact && hint != null && hint.isFound()) {
			// The pulse label is turned 90 degrees when the hint sits at row index 0; hint.row is
			// used on the x axis.
			int angle = hint.row == 0 ? 90 : 0;
			// A highlighted hint spins at hint.angle instead of pulsing.
			if (hint.highlight) {
				host.bonusAnimator.drawSpin( canvas,
						boardX + hint.row * cellSize + cellSize / 2, boardY
								+ hint.col * cellSize + cellSize / 2, hint.angle);
			} else
			host.bonusAnimator.drawPulseLabel(
					canvas,
			 
					boardX + hint.row * cellSize + cellSize / 2,
					boardY + hint.col * cellSize + cellSize / 2,
					 null, angle, false,null);
		}

	}

	/**
	 * The queue runs right to left from the screen's right edge, with slot n centred at
	 * screenWidth - n*itemSpacing - itemSpacing/2. Width 480, spacing 40 and slot 2 give x=380;
	 * slots past 10 are not drawn. When index >= 0, item 0 is left out of the row and drawn above
	 * board column index at lowerY.
	 */
	public void drawTopItems(Canvas canvas, ArrayList<MovingItem> items,
			int index) {

		for (int i = (index < 0 ? 0 : 1); i < items.size(); i++) {
			float x = Assets.screenWidth
					- items.get(i).current * itemSpacing - itemSpacing / 2;
			if (items.get(i).current <= 10)
				Creature.drawFrame(canvas, host.screen.cellSprites, x,
						baseY, items.get(i).getType(),
						items.get(i).settled);
		}
		if (items.size() > 0 && index >= 0)
			Creature.drawFrame(
					canvas,
					host.screen.cellSprites, boardX + cellSize/2 + index * cellSize,
					lowerY, items.get(0).getType(),
					items.get(0).settled);

	}

	/**
	 * Vertical form of drawTopItems: slot n sits at baseY + n*itemSpacing in the column at
	 * centerX. When index >= 0, item 0 is drawn over board column index at baseY.
	 */
	public void drawSideItems(Canvas canvas, ArrayList<MovingItem> items,
			int index) {

		for (int i = (index < 0 ? 0 : 1); i < items.size(); i++) {
			float y = baseY
					+ ( items.get(i).current * itemSpacing);
			if (items.get(i).current <= 10)
				Creature.drawFrame(canvas, host.screen.cellSprites, centerX,
						y, items.get(i).getType(),
						items.get(i).settled);
		}
		if (items.size() > 0 && index >= 0)
			Creature.drawFrame(
					canvas,
					host.screen.cellSprites, boardX + cellSize/2 + index * cellSize, baseY,
					items.get(0).getType(),
					items.get(0).settled);

	}

	public void drawOverlays(Canvas canvas, ArrayList<ItemEffect> overlays) {

		for (int i = 0; i < overlays.size(); i++) {
			ItemEffect overlay = overlays.get(i);
			overlay.draw(canvas, boardX, boardY, cellSize, host.screen.cellSprites, host.screen.scoreFont);
		}

	}
	public void drawEffects(Canvas canvas,ArrayList<AnimatedTile> effects) {

		for (int i = 0; i < effects.size(); i++) {
			effects.get(i).drawFrame(canvas, boardX, boardY, cellSize, host.screen.cellSprites);
		}
		
	}
	/**
	 * Touches from one cell above the board downward still map to a column, while touches left of
	 * the board give -1. The column comes from integer division, and positions past the last
	 * column give -1.
	 */
	public int columnAt(int eventX, int eventY) {
		if (eventY < boardY - cellSize || eventX < boardX) {
			return -1;
		}
		int col = (eventX - boardX) / cellSize;

		return (col >= 0 && col < columns ? col : -1);

	}


	/**
	 * Gives -1 whenever a column is already chosen. Vertically it rounds to the nearest slot from
	 * baseY: baseY 100, spacing 40 and y 135 give (135-100+20)/40 = 1. Horizontally it counts from
	 * the right edge: width 480, x 390 and spacing 40 give 2. The result has no upper bound check
	 * against the queue length.
	 */
	public int sliderIndexAt(int eventX, int eventY, boolean vertical, int column) {
		int index = -1;
		if (column >= 0)
			return -1;
		if (vertical) {
			
			if (eventX > centerX - cellSize/2 && eventX < centerX +cellSize/2) {
				if (eventY > baseY - itemSpacing/2) {
					index = (eventY - baseY + itemSpacing/2) / itemSpacing;
				}
			}
		} else {
		if (eventY > baseY - cellSize/2 && eventY < baseY + cellSize/2) {
			index = (Assets.screenWidth - eventX) / itemSpacing;
		}
		}
		return index;

	}
	
	
	/**
	 * Only touches more than one cell left of the board are rejected on the x axis.
	 */
	public int rowAt(int eventX, int eventY) {
		if (eventX < boardX - cellSize) {
			return -1;
		}
		// Rounded down, so a touch just above the board is outside it, not in row 0.
		int row = Math.floorDiv(eventY - boardY, cellSize);

		return (row >= 0 && row < rows ? row : -1);

	}

	/**
	 * Queue positions are derived from boardY, cellSize and halfSpace as they stand when this
	 * runs.
	 */
	void setup(GameContext host, int mode, int level) {
		this.host = host;
		this.levelIndex = mode;
		
		levelLabel = host.screen.labelFont.createLabel( host.activity
				.getString(R.string.napis_level));
		scoreLabel = host.screen.labelFont.createLabel(host.activity
				.getString(R.string.napis_score));
		comboLabel = host.screen.labelFont.createLabel(host.activity
				.getString(R.string.napis_combo));
		targetLabel = host.screen.labelFont.createLabel(host.activity
				.getString(R.string.napis_level));
		breakingNewsText = host.activity
				.getString(R.string.breaking_news);
		youAreText = host.activity
				.getString(R.string.you_are) + " ";
		itemSpacing = cellSize;

		// lowerY sits half a cell above the board and baseY one more cell above it. When halfSpace
		// exceeds cellSize/8, each is raised by a further min(halfSpace/2, cellSize/20). With
		// cellSize 80, halfSpace 20 and boardY 300, that gap is 4, giving lowerY 256 and baseY
		// 172.
		lowerY = boardY - cellSize / 2 - (halfSpace > cellSize / 8 ? Math.min(halfSpace/2,cellSize/20):0) ;
		baseY = lowerY - cellSize - (halfSpace > cellSize / 8 ? Math.min(halfSpace/2,cellSize/20):0);
		// In the landscape layout the queue becomes a vertical column left of the board, no closer
		// than half of boardX.
		if (host.landscape) {
			baseY = boardY - cellSize / 2;
			// With boardX 200 and cellSize 80 this is max(100, 112) = 112.
			centerX = Math.max(boardX/2, boardX-cellSize*11/10);
		}
		if (Assets.largeScreen && !host.landscape)
			host.activity.bannerAd.showPrimary();
		else
			host.activity.bannerAd.showSecondary();

		host.boardPainter.drawBoard(host, cellSize, boardX, columns, rows, 0);

		// -1 means unknown, which keeps the header rows that test these values turned off in modes
		// with no stored score.
		bestValue = -1;

		worldBestValue = -1;

		// Mode 2 reads the first stored score unconditionally, so its score list must not
		// be empty.
		if (mode == 2) {
		
			bestValue =host.levels[2].getEntries()[0].score;
			worldBestValue = bestValue;
		} else if (mode == 1 ) {
			if (host.levels[mode].hasScores()) {
				bestValue = host.levels[ mode]
						.getEntries()[0].score;
			}
		} else if (mode == 3 ) {
			bestValue = host.specialHandler.getBestScore();
		} else if (level >= 0) {
			// Other modes with a level take the personal and world best for that level from the
			// mode's level score table.
			bestValue = host.getLevelScores(mode)
					.getMaxCount(level);
			worldBestValue = host.getLevelScores(mode)
					.getExtra(level);
		}
		// Mode 2 uses the total-score text for both labels.
		if (mode == 2) {
			bestScoreLabel = host.screen.labelFont.createLabel(host.activity
							.getString(R.string.napis_total_score));	
			worldScoreLabel = host.screen.labelFont.createLabel(host.activity
							.getString(R.string.napis_total_score));	
		} else {
			bestScoreLabel = host.screen.labelFont.createLabel(host.activity
					.getString(R.string.napis_best_score));
			worldScoreLabel = host.screen.labelFont.createLabel(host.activity
					.getString(R.string.napis_world_high_score));
		}
		
		// An unknown value gives the text "~-1", but the checks in draw skip the matching row in
		// that case.
		bestScoreValue = host.screen.scoreFont.createLabel("~" + bestValue);
		worldScoreValue = host.screen.scoreFont.createLabel("~" + worldBestValue);
		
		
		

		// The session is taken from host.savedGame by cast, so that object must be a
		// GameSession.
		gameState = (GameSession) host.savedGame;

	}

	public void drawExtra(Canvas canvas, ParticleEffect particles) {
		particles.draw(canvas,boardX, boardY, cellSize, host.screen.cellSprites);
	}

	public void drawUnder(Canvas canvas) {
		
		host.background.drawOverlay(canvas,host, Assets.screenHeight,true);
		
	}
	
	public void drawOver(Canvas canvas) {
		host.background.draw(canvas,host, Assets.screenHeight,true);
	}

}
