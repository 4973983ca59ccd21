/*
 * Holds the grid of creatures and overlay cells and runs the settle cycle that drives a turn.
 * addTile drops a creature into a column, and update steps every creature each frame. On the first
 * still update after motion, update pulls tiles down with applyGravity; if nothing fell, it scores
 * matches and freezes special tiles instead. Frozen creatures are removed on later updates, which
 * creates motion again and repeats the cycle until a pass changes nothing. Score, combo statistics
 * and the BonusEvents queued in events are read by the caller, and mode decides which events are
 * produced.
 */
package game;

import java.io.Serializable;
import java.util.ArrayList;

import com.alleto.newelements.GameContext;

public class GameBoard implements Serializable {
	/**
	 * Only forward offsets along four lines, so each run is measured from the cell where counting
	 * starts in one direction.
	 */
	public static final int[][] DIRECTIONS = {
			new int[] {1,0},
			new int[] {1,1},
			new int[] {0,1},
			new int[] {-1,1}
	};
	
	private int rows, cols;

	public Creature[][] tiles;
	public BoardCell[][] overlays;

	public int score;
	public ArrayList<BonusEvent> events = new ArrayList<BonusEvent>();
	private boolean noEvents;

	public int maxCombo = 0;
	public int bonusFlags = 0;
	public int swapCount = 0;

	/**
	 * Rises by 2 per three-long clear and drops by 1 otherwise, never below 0; reaching 4 queues a
	 * KIND_NORMAL notice and resets it.
	 */
	int streak = 0;

	/**
	 * True when the previous update saw motion or markChanged was called; the next still update
	 * then runs the settle step.
	 */
	private boolean settling = false;
	public boolean settled = false;

	public GameStats combo = new GameStats();
	private int mode;
	
	/**
	 * rows sizes the first array index and cols the second; applyGravity moves tiles toward the
	 * highest second index.
	 */
	public GameBoard(int rows, int cols, int mode, boolean noEvents) {
		this.noEvents = noEvents;
		
		this.rows = rows;
		this.cols = cols;
		this.mode = mode;
		
		tiles = new Creature[this.rows][this.cols];
		overlays = new BoardCell[this.rows][this.cols];
		
		for (int i=0; i<this.rows; i++) {
			for (int j=0; j<this.cols; j++) {
				tiles[i][j] = null;
			}
		}
	}
	
	// mark runs of 3 or more, then clear the marked tiles in a second loop
	private void scanMatches(GameContext state, ArrayList<ItemEffect> effects) {
		// Counts scored runs per direction, so only the first run of three or more found in each
		// direction scores in one call.
		int scoredRuns[] = new int[DIRECTIONS.length];

		float x = 0;
		float y = 0;
		int markedCount = 0;
		boolean trivial = false;
		int gained = 0;
		for (int i=0; i<rows; i++) {
			for (int j=0; j<cols; j++) {
				if (tiles[i][j] == null)
					continue;
				
				int type = tiles[i][j].column;
				// Kinds 16 to 19, 28 and 29 never start a run.
				if (type == 17 || type == 28 || type == 29 || type == 16 || type == 18 || type == 19)
					continue;

				for (int dir=0; dir<DIRECTIONS.length; dir++) {
					int len = 1;
					int dx = DIRECTIONS[dir][0];
					int dy = DIRECTIONS[dir][1];
					do {
						int posX = i+len*dx;
						int posY = j+len*dy;
						// Stops at the edge, at an empty cell or at a different kind, leaving len
						// as the run length from (i, j).
						if (posX < 0 || posY < 0 || posX >= rows || posY >= cols || tiles[posX][posY] == null || tiles[posX][posY].column != type)
							break;
						len++;
					} while (true);
					if (len >= 3) {
						if (scoredRuns[dir] == 0) {
							scoredRuns[dir]++;
							
							combo.recordHit(len, type);

							// trivial ends up true only when the last scored run has length 3.
							if (len == 4) {
								if (mode == 1)
									events.add(new BonusEvent(BonusEvent.KIND_NORMAL));
								bonusFlags|=1;
								trivial = false;
							}
							else {
								trivial = true;
							}

							if (len == 5) {
								if (mode == 1)
									events.add(new BonusEvent(BonusEvent.KIND_LINE));
								bonusFlags|=2;
								trivial = false;
							}
							if (len >= 6) {
								if (mode == 1)
									events.add(new BonusEvent(BonusEvent.KIND_BIG));
								bonusFlags|=4;
								trivial = false;
							}

							// The run bonus is len to the power len-2: 3 for three, 16 for four,
							// 125 for five and 1296 for six; for seven, 16807 is quartered to
							// 4201.
							int bonus = (int) Math.pow(len, len-2);
							if (len >= 7)
								bonus /= 4;
							gained += bonus;

							// Freezes each run cell, sums its coordinates for the effect's centre,
							// and flood-fills touching tiles of the same kind.
							for (int k=0; k<len; k++) {
								tiles[i+k*dx][j+k*dy].frozen = true;
								x+=i+k*dx;
								y+=j+k*dy;
								markedCount++;
								markConnected(i+k*dx,j+k*dy, type);
							}
						}
					}
				}
			}
		}
		
		int size = 0;
		for (int i=0; i<rows; i++) {
			for (int j=0; j<cols; j++) {
				if (tiles[i][j] != null && tiles[i][j].frozen) {
					combo.recordGame(tiles[i][j].column);
					tiles[i][j].resetRetries();
					size++;
				}
			}
		}
		// Clearing more than three tiles adds size times (size-3) squared; for example, six tiles
		// add 6*3*3 = 54.
		if (size > 3) {
			int extra = size - 3;
			gained += size * extra * extra;
		}
		score += gained;
		if (markedCount > 0 && mode == 1) {
			// Average of the run cell coordinates; a cell that lies in two runs counts twice.
			x/=markedCount;
			y/=markedCount;
			effects.add(new ItemEffect(x*1.0f, y*1.0f, gained));
		}
		
		// A new best in mode 1 queues a KIND_PROGRESS notice carrying the value. Otherwise a
		// three-long clear plays a sound and, in modes 0, 2, 3 and 4, feeds streak, even on a pass
		// that scored nothing.
		if (maxCombo < gained && mode == 1) {
			maxCombo = gained;
			events.add(new BonusEvent(BonusEvent.KIND_PROGRESS, maxCombo));
		}
		else {
			if (trivial)
				state.sounds.playSound(6);
			if (mode == 0 || mode == 4 || mode == 2 || mode == 3) {
				if (trivial)
					streak+=2;
				else {
					streak--;
					streak = Math.max(streak, 0);
				}
				// For example, two three-long clears in a row bring streak to 4 and queue the
				// notice.
				if (streak >= 4) {
					streak = 0;
					events.add(new BonusEvent(BonusEvent.KIND_NORMAL));
				}
			}
		}
	}
	
	private int countOverlays() {
		int count = 0;
		for (int i=0; i<rows; i++) {
			for (int j=0; j<cols; j++) {
				if (overlays[i][j] != null && overlays[i][j].isSourcePiece())
					count++;
			}
		}
		return count;
	}
	
	private boolean containsKind(int kind) {
		for (int i=0; i<rows; i++) {
			for (int j=0; j<cols; j++) {
				if (overlays[i][j] != null && overlays[i][j].holdsKind(kind))
					return true;
				if (tiles[i][j] != null && tiles[i][j].column == kind)
					return true;
			}
		}
		return false;
	}

	private void markStartTiles() {
		// magic tiles with nothing above them start to clear
		for (int i=0; i<rows; i++) {
			for (int j=0; j<cols; j++) {
				if (tiles[i][j] != null && (tiles[i][j].column == 17 || tiles[i][j].column == 28 || tiles[i][j].column == 29) && (j==0 || tiles[i][j-1] == null)) {
					tiles[i][j].frozen = true;
					tiles[i][j].frozenFrames = -1;
				}
			}
		}
	}
	
	/**
	 * Recursive flood fill over eight neighbours; the frozen check prevents revisits, and
	 * recursion depth grows with the connected area.
	 */
	private void markConnected(int i, int j, int type) {
		for (int x=-1; x<=1; x++) {
			for (int y=-1; y<=1; y++) {
				int px=i+x;
				int py=j+y;
				if (px < 0 || py < 0 || px >= rows || py >= cols || tiles[px][py] == null || tiles[px][py].column != type || tiles[px][py].frozen)
					continue;
				
				tiles[px][py].frozen = true;
				markConnected(px,py,type);
			}
		}
	}
	
	/**
	 * Scans from index 0 while cells are empty, so the tile lands in the last empty cell before
	 * the first occupied one; if index 0 is taken, the method returns false.
	 */
	public boolean addTile(int i, int color, boolean mirror, GameContext state) {
		int y = -1;
		for (int j=0; j<cols && tiles[i][j] == null; j++)
			y = j;
		if (y < 0 || tiles[i][y] != null)
			return false;

		tiles[i][y] = new Creature(color, i, y, mirror);
		for (int x=-1; x<=1; x++) {
			for (int k=-1; k<=1; k++) {
				int px=i+x;
				int py=y+k;
				// Passes each same-coloured neighbour with the opposite mirrored flag to setSpawn;
				// the new tile skips itself because its flag matches. For example, an unmirrored
				// colour 2 tile at (3,5) beside a mirrored colour 2 tile at (4,5) gets setSpawn(1,
				// 0).
				if (px < 0 || py < 0 || px >= rows || py >= cols || tiles[px][py] == null || (!(tiles[px][py].mirrored && !mirror) && !(!tiles[px][py].mirrored && mirror)) || tiles[px][py].column != color)
					continue;

				tiles[i][y].setSpawn(x,k);
			}
		}
        combo.countMove();
		return true;
	}

    public boolean update(int activeKind, ParticleEffect particles, GameContext state, ArrayList<ItemEffect> effects, ArrayList<AnimatedTile> spawnEffects) {
		boolean moved = false;
		for (int i=0; i<rows; i++) {
			for (int j=0; j<cols; j++) {
				if (tiles[i][j] == null)
					continue;

				if (tiles[i][j].moved) {
					tiles[i][j] = null;
					continue;
				}
				
				// Removes frozen tiles whose frame count ran out; an overlay that is a source of
				// the same kind then moves its piece into the emptied cell.
				if (tiles[i][j].frozen && tiles[i][j].frozenFrames <= 0) {
					int type = tiles[i][j].column;
					tiles[i][j] = null;
					if (overlays[i][j] != null && overlays[i][j].isSourceOfKind(type)) {
						swapCount++;
						tiles[i][j] = overlays[i][j].takePiece();
						overlays[i][j] = null;

						// A second swap since the last settle queues KIND_BIG; otherwise, emptying
						// the last source overlay queues KIND_LINE.
						if (swapCount == 2)
							events.add(new BonusEvent(BonusEvent.KIND_BIG, type));
						else if (countOverlays() == 0)
							events.add(new BonusEvent(BonusEvent.KIND_LINE, type));
					}
					if (type == 17)
						particles.spawn(i,j,type);
					if (type == 28)
						particles.spawn(i,j,type);
					if (type == 29)
						particles.spawn(i,j,type);

					// In modes 0, 2, 3 and 4, removing the last tile or overlay of a normal kind
					// queues a KIND_BLAST notice for that kind.
					if (
							(mode == 0 ||
									mode == 4 ||
									mode == 2 ||
									mode == 3) &&
									(!containsKind(type) && type != 17 && type != 28 && type != 29)) {
						events.add(new BonusEvent(BonusEvent.KIND_BLAST, type));
					}
					moved = true;
				}
				else if (tiles[i][j].moveToward(activeKind, overlays, state))
					moved = true;
				else if (tiles[i][j].spawned) {
					tiles[i][j].spawned = false;
					// Places the effect halfway toward the neighbour recorded by setSpawn.
					spawnEffects.add(new AnimatedTile(i+tiles[i][j].spawnX/2.0f, j+tiles[i][j].spawnY/2.0f));
				}
			}
		}

		// Settles only on the first still update after motion; pending falls come first, and
		// matching runs only once nothing more falls.
		if (settling && !moved) {
			swapCount = 0;
			if (!applyGravity()) {
				scanMatches(state, effects);
				markStartTiles();
			}
			settled = true;
		}
				
		settling = moved;
		return moved;
	}
	
	/**
	 * addTile needs index 0 empty, so when every index 0 is filled no column accepts a tile.
	 */
	public boolean isLeftColumnFull() {
		for (int i=0; i<rows; i++) {
			if (tiles[i][0] == null)
				return false;
		}
		return true;
	}
	
	/**
	 * Distinct kinds in order of first sight; special tile kinds are left out, but overlay piece
	 * kinds are added without that filter.
	 */
	public ArrayList<Integer> getKinds() {
		ArrayList<Integer> toReturn = new ArrayList<Integer>();
		for (int i=0; i<rows; i++) {
			for (int j=0; j<cols; j++) {
				if (tiles[i][j] != null) {
					if (tiles[i][j].column == 16 || tiles[i][j].column == 17 || tiles[i][j].column == 28 || tiles[i][j].column == 29 || tiles[i][j].column == 18 || tiles[i][j].column == 19)
						continue;
					
					if (!toReturn.contains(tiles[i][j].column))
						toReturn.add(tiles[i][j].column);
				}
				if (overlays[i][j] != null && overlays[i][j].hasPiece() && !toReturn.contains(overlays[i][j].getPieceKind()))
					toReturn.add(overlays[i][j].getPieceKind());
			}
		}
		return toReturn;
	}
	
	public boolean hasNoMoves() {
		// true when no overlay holds a piece and only kinds 16, 18 and 19 remain
		for (int i=cols; --i>=0;) {
			for (int j=0; j<rows; j++) {
				if (overlays[j][i] != null && overlays[j][i].hasPiece())
					return false;
				if (tiles[j][i] == null)
					continue;
				
				int column = tiles[j][i].column;
				if (column != 16 && column != 18 && column != 19)
					return false;
			}
		}
		return true;
	}

	// try to pull things down;
	public boolean applyGravity() {
		boolean ret = false;
		for (int x=0; x<rows; x++) {
			boolean slide = true;
			while (slide) {
				slide = false;
				// move a tile one cell on when the next cell is empty; rerun this loop if any move happens
				for (int y=cols-1; --y >= 0;) {
					if (tiles[x][y+1] != null || tiles[x][y] == null || tiles[x][y].column == 18 || tiles[x][y].column == 19)
						continue;
					tiles[x][y+1] = tiles[x][y];

					tiles[x][y+1].setGoal(x, y+1);
					tiles[x][y] = null;
					ret = true;
					slide = true;
				}
			}
		}
		return ret;
	}

	public void addCounterEvent(int type) {
		if (!noEvents)
			events.add(new BonusEvent(BonusEvent.KIND_TARGET, type));
	}
	
	public void placeTile(int x, int y, int type) {
		// Passes -(cols - y) as the extra argument; for example, y 2 on an eight-cell column gives
		// -6.
		tiles[x][y] = new Creature(type, x, y, -(cols-y),false);
	}

	public void addScore(int i) {
		score++;
	}

	public void markChanged() {
		// Makes the next still update run a settle step.
		settling = true;
	}

	public void onReset(GameContext state) {
		
	}
}
