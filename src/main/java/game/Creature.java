/*
 * A board piece that plays idle animations and glides toward a goal cell by SPEED per tick,
 * dropping into an available BoardCell as it enters that cell's row. Drawing uses the tables
 * inherited from TileMap: animations[stateIndex] lists pose indices stepped through by tick, and
 * each pose maps through tileSets to sprite tiles, which can be mirrored. While frozen, a creature
 * counts down frozenFrames instead of animating and is drawn from effectFrames. The static draw
 * helpers render a pose at any coordinates without needing an instance.
 */
package game;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;
import app.graphics.BitmapSprite;
import support.RandomUtil;

public class Creature extends TileMap {
	/**
	 * Sprite-set index taken from kind; values below 16 are drawn tile by tile, higher values as a
	 * single tile.
	 */
	public int column;
	public float posX;
	public float posY;
	private float goalX;
	private float goalY;
	public int spawnX;
	public int spawnY;
	public boolean spawned = false;
	/**
	 * Distance moved per axis on each moveToward tick; shared by all creatures.
	 */
	public static float SPEED = 0.2F;
	public static int FRAME_COUNT;
	/**
	 * Counts up to 100. At 100, for the active kind, each tick has a 1-in-30 chance of setting it
	 * back to 0.
	 */
	public int cooldown;
	public int frozenFrames;
	public boolean frozen;
	int stateIndex;
	int tick;
	boolean mirrored;
	/**
	 * Holds the row index from the previous movement tick; landing in a row equal to it is
	 * skipped.
	 */
	private int lastColumn;
	public boolean moved;

	/**
	 * Starts at posY -1, the lowest value the draw methods still render, with posX already on the
	 * goal column.
	 */
	public Creature(int kind, int x, int y, boolean mirrored) {
		this.frozen = false;
		this.stateIndex = 0;
		this.tick = 0;
		this.lastColumn = -1;
		this.moved = false;
		this.column = kind;
		this.goalX = x;
		this.goalY = y;
		this.posX = this.goalX;
		this.posY = -1.0F;
		this.cooldown = 100;
		this.mirrored = mirrored;
	}

	public Creature(int kind, int x, int y, int startY, boolean mirrored) {
		this(kind, x, y, mirrored);
		this.posY = startY;
	}

	public static void drawFrame(Canvas canvas, BitmapSprite[][] sprites, float posX, float posY, int spriteSet, boolean mirrored) {
		// Positions below -1 count as off-board and are not drawn; every draw method uses the same
		// test.
		if (posY >= -1.0F) {
			for(int i = 0; i < tileSets[0].length; ++i) {
				int tileIndex = tileSets[0][i];
				if (mirrored) {
					tileIndex = mirrorOf(tileIndex);
				}

				// Sprite sets 16 and above hold one tile, so every index collapses to 0.
				if (spriteSet >= 16) {
					tileIndex = 0;
				}

				sprites[spriteSet][tileIndex].drawCentered(canvas, posX, posY);
			}

		}
	}

	public static void drawFrameAlt(Canvas canvas, BitmapSprite[][] sprites, float posX, float posY, int spriteSet, boolean mirrored) {
		if (posY >= -1.0F) {
			for(int i = 0; i < tileSets[4].length; ++i) {
				int tileIndex = tileSets[4][i];
				if (mirrored) {
					tileIndex = mirrorOf(tileIndex);
				}

				if (spriteSet >= 16) {
					tileIndex = 0;
				}

				sprites[spriteSet][tileIndex].drawCentered(canvas, posX, posY);
			}

		}
	}

	public static void drawFrameFixed(Canvas canvas, BitmapSprite[][] sprites, float posX, float posY, int spriteSet, boolean mirrored, float angle, int alpha) {
		if (posY >= -1.0F) {
			// Always draws the first pose of animation 0.
			int poseIndex = animations[0][0];

			for(int i = 0; i < tileSets[poseIndex].length; ++i) {
				int tileIndex = tileSets[poseIndex][i];
				if (mirrored) {
					tileIndex = mirrorOf(tileIndex);
				}

				sprites[spriteSet][tileIndex].drawScaledRotatedAlpha(canvas, posX, posY, 0.0F, angle, alpha);
			}

		}
	}

	public static void drawFrameShifted(Canvas canvas, BitmapSprite[][] sprites, float posX, float posY, int spriteSet, boolean mirrored, float shift, int tick) {
		if (posY >= -1.0F) {
			// tick picks a pose from animation 5 in a cycle; for example, with length 4, tick 9
			// gives entry 1.
			int poseIndex = animations[5][tick % animations[5].length];

			for(int i = 0; i < tileSets[poseIndex].length; ++i) {
				int tileIndex = tileSets[poseIndex][i];
				if (mirrored) {
					tileIndex = mirrorOf(tileIndex);
				}

				sprites[spriteSet][tileIndex].drawTransformed(canvas, posX, posY, 0.0F, shift);
			}

		}
	}

	public static void drawFrameOffset(Canvas canvas, BitmapSprite[][] sprites, float posX, float posY, int spriteSet, boolean mirrored, int animation, int phase) {
		if (posY >= -1.0F) {
			// Java's % keeps the sign of phase, so flipping a negative remainder keeps the index
			// in range; for example, phase -5 with length 4 gives -1, which becomes 1.
			int animIndex = phase % animations[animation].length;
			if (animIndex < 0) {
				animIndex *= -1;
			}

			int poseIndex = animations[animation][animIndex];

			for(int i = 0; i < tileSets[poseIndex].length; ++i) {
				int tileIndex = tileSets[poseIndex][i];
				if (mirrored) {
					tileIndex = mirrorOf(tileIndex);
				}

				if (spriteSet >= 16) {
					tileIndex = 0;
				}

				sprites[spriteSet][tileIndex].drawCentered(canvas, posX, posY);
			}

		}
	}

	/**
	 * Resets tick and chooses the next animation. It picks 4 while posY differs from goalY, and 1
	 * with a random start tick of 0..9 when forced idle. Otherwise it rolls 0..chance-1, where 1,
	 * 2 and 3 choose animations 6, 2 and 3 and any other roll leaves 0. With chance 10 each of
	 * these is 10% likely; with chance 100, 1%.
	 */
	private void pickState(boolean forceIdle, int chance) {
		this.tick = 0;
		this.stateIndex = 0;
		if (this.posY != this.goalY) {
			this.stateIndex = 4;
		} else if (forceIdle) {
			this.stateIndex = 1;
			this.tick = RandomUtil.nextInt(10);
		} else {
			int roll = RandomUtil.nextInt(chance);
			if (roll == 1) {
				this.stateIndex = 6;
			} else if (roll == 2) {
				this.stateIndex = 2;
			} else if (roll == 3) {
				this.stateIndex = 3;
			}
		}

	}

	/**
	 * Returns true while frozen frames remain, skipping animation. Otherwise it advances the
	 * animation and the cooldown and returns false.
	 */
	public boolean tickIdle(int activeKind) {
		if (this.frozen && this.frozenFrames > 0) {
			--this.frozenFrames;
			return true;
		} else {
			++this.tick;
			if (this.tick >= animations[this.stateIndex].length) {
				this.pickState(activeKind == this.column, 10);
			}

			if (this.cooldown < 100) {
				++this.cooldown;
			}

			if (this.column == activeKind && this.cooldown >= 100 && RandomUtil.nextInt(30) == 0) {
				this.cooldown = 0;
			}

			return false;
		}
	}

	/**
	 * Handles freezing and animation like tickIdle but with the rarer state roll, then steps each
	 * axis toward the goal, clamped so it never overshoots. Returns false only when the creature
	 * is already at the goal.
	 */
	public boolean moveToward(int activeKind, BoardCell[][] grid, GameContext state) {
		if (this.frozen && this.frozenFrames > 0) {
			--this.frozenFrames;
			return true;
		} else {
			++this.tick;
			if (this.tick >= animations[this.stateIndex].length) {
				this.pickStateSlow(activeKind == this.column);
			}

			if (this.cooldown < 100) {
				++this.cooldown;
			}

			if (this.column == activeKind && this.cooldown >= 100 && RandomUtil.nextInt(30) == 0) {
				this.cooldown = 0;
			}

			if (this.posY == this.goalY && this.posX == this.goalX) {
				return false;
			} else {
				// Example: at posY 2.9 with goal 5 and SPEED 0.2, posY becomes 3.1, which
				// truncates to row 3 in the landing check below.
				if (this.posY < this.goalY) {
					this.posY += SPEED;
					if (this.posY > this.goalY) {
						this.posY = this.goalY;
					}
				}

				if (this.posY > this.goalY) {
					this.posY -= SPEED;
					if (this.posY < this.goalY) {
						this.posY = this.goalY;
					}
				}

				if (this.posX < this.goalX) {
					this.posX += SPEED;
					if (this.posX > this.goalX) {
						this.posX = this.goalX;
					}
				}

				if (this.posX > this.goalX) {
					this.posX -= SPEED;
					if (this.posX < this.goalX) {
						this.posX = this.goalX;
					}
				}

				// Casting truncates toward zero, so posY -1.0 gives row -1 and skips the lookup,
				// but -0.8 already gives row 0.
				int cellX = (int)this.posX;
				int rowIndex = (int)this.posY;
				if (cellX >= 0 && rowIndex >= 0) {
					BoardCell target = grid[cellX][rowIndex];
					// Landing snaps posY onto the row and gives this creature to the cell. The row
					// check stops a second landing in the row stored on the previous tick.
					if (target != null && target.isAvailable() && this.lastColumn != rowIndex) {
						state.sounds.playSound(7);
						this.moved = true;
						this.posY = rowIndex;
						target.setPiece(this);
					}
				}

				// Stored on every moving tick, even when the cell lookup was skipped.
				this.lastColumn = rowIndex;
				return true;
			}
		}
	}

	public void draw(Canvas canvas, BitmapSprite[][] sprites, float offsetX, float offsetY, float scale) {
		if (this.posY >= -1.0F) {
			// pickState resets tick once it reaches the current animation's length.
			int poseIndex = animations[this.stateIndex][this.tick];
			int i;
			if (this.frozen) {
				// The freeze effect plays effectFrames from the start as frozenFrames counts down;
				// for example, with length 6, frozenFrames 5 shows entry 0 and frozenFrames 1
				// shows entry 4.
				if (this.frozenFrames > 0 && this.frozenFrames < effectFrames.length) {
					if (this.frozenFrames >= 0) {
						int frameIndex = effectFrames[effectFrames.length - this.frozenFrames - 1];
						// Effect sprites sit 23 sets after this creature's entry in colors.
						i = colors[this.column] + 23;
						sprites[i][frameIndex].drawCentered(canvas, offsetX + (this.posX * scale + scale / 2.0F), offsetY + (this.posY * scale + scale / 2.0F));
					}
				}
			} else if (this.column < 16) {
				for(i = 0; i < tileSets[poseIndex].length; ++i) {
					int tileIndex = tileSets[poseIndex][i];
					if (this.mirrored) {
						tileIndex = mirrorOf(tileIndex);
					}

					// The cell position is scaled and centred within the cell before the board
					// offset is added.
					sprites[this.column][tileIndex].drawCentered(canvas, this.posX * scale + scale / 2.0F + offsetX, this.posY * scale + scale / 2.0F + offsetY);
				}
			} else {
				sprites[this.column][0].drawCentered(canvas, offsetX + (this.posX * scale + scale / 2.0F), offsetY + (this.posY * scale + scale / 2.0F));
			}

		}
	}

	/**
	 * Same effect as setGoal.
	 */
	public void setTarget(int x, int y) {
		this.goalX = x;
		this.goalY = y;
	}

	public void setGoal(int x, int y) {
		this.goalX = x;
		this.goalY = y;
	}

	public void setSpawn(int x, int y) {
		this.spawned = true;
		this.spawnX = x;
		this.spawnY = y;
	}

	/**
	 * Takes the current row as the vertical goal and as the remembered last row, and clears moved;
	 * goalX is left unchanged.
	 */
	public void snapToTarget() {
		this.goalY = (int)this.posY;
		this.lastColumn = (int)this.posY;
		this.moved = false;
	}

	private void pickStateSlow(boolean forceIdle) {
		this.pickState(forceIdle, 100);
	}

	public boolean isSmall() {
		return this.column < 16;
	}

	/**
	 * Starts the freeze countdown at FRAME_COUNT, FRAME_COUNT-1 or FRAME_COUNT-2; the effect is
	 * drawn only once the count is below effectFrames.length.
	 */
	public void resetRetries() {
		this.frozenFrames = FRAME_COUNT - RandomUtil.nextInt(3);
	}

	public void restart() {
		this.pickStateSlow(true);
	}

	static {
		// Superclass statics are initialised first, so effectFrames exists when this line runs.
		FRAME_COUNT = effectFrames.length;
	}
}
