package minesweeper;

import com.alleto.newelements.GameContext;

import java.util.ArrayList;

import game.SaveGame;
import support.RandomUtil;

/**
 * Four in a line against the computer. grid[row][col] holds EMPTY, PLAYER or COMPUTER, row 0 at the
 * top; a disc goes into the lowest free cell of a column. A side has no move once the board is full
 * or four discs of one side stand in a row, column or diagonal; the game is over when neither side
 * has a move, and each side scores its lines of four.
 */
public class LevelGameModel extends SaveGame {
	// The value the class had before its members were renamed, so saved games keep loading.
	private static final long serialVersionUID = 6496654704452187541L;

	/**
	 * These values also index BoardView's COLORS; PLAYER + COMPUTER - side gives the other side (3
	 * - 1 = 2).
	 */
	public static final int EMPTY = 0, PLAYER = 1, COMPUTER = 2;
	/** Moves the computer looks ahead, per difficulty. */
	private static final int[] DEPTH = { 1, 2, 4, 5, 6 };
	/**
	 * Far above any evaluate total (below 2,000 on an 8 by 7 board), so a made line outranks any
	 * position score.
	 */
	private static final int WIN = 1000000;
	/**
	 * Right, down, down-right and down-left; each run is found from one end only.
	 */
	private static final int[][] DIRECTIONS = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };

	public int[][] grid;
	public int playerScore, opponentScore;
	private final int level;

	public LevelGameModel(int rows, int cols, int level) {
		grid = new int[rows][cols];
		this.level = level;
	}

	/**
	 * True only for the lowest free cell of a column, and never once a line stands.
	 */
	public boolean canDrop(int row, int col, boolean player, int[][] g) {
		for (Tile t : moves(g))
			if (t.row == row && t.col == col)
				return true;
		return false;
	}

	public void drop(int row, int col, boolean player, int[][] g) {
		// Places without checking, so the caller passes a legal cell.
		g[row][col] = player ? PLAYER : COMPUTER;
	}

	public void countLines() {
		playerScore = lines(grid, PLAYER, null);
		opponentScore = lines(grid, COMPUTER, null);
	}

	/** The cells where the side may put its disc. */
	public boolean[][] getMoves(int[][] g, boolean player) {
		boolean[][] moves = new boolean[g.length][g[0].length];
		for (Tile t : moves(g))
			moves[t.row][t.col] = true;
		return moves;
	}

	/** The cells of every line of four. */
	public boolean[][] getLineCells(int[][] g) {
		boolean[][] cells = new boolean[g.length][g[0].length];
		lines(g, PLAYER, cells);
		lines(g, COMPUTER, cells);
		return cells;
	}

	/** True when the side has no move left. */
	public boolean hasNoMove(boolean player) {
		return moves(grid).isEmpty();
	}

	/**
	 * The side's best move found by looking DEPTH[level] moves ahead; a random one among equals.
	 */
	public Tile findMove(boolean player, int[][] g) {
		// Trial moves go on a copy of each row, so g is left as it was.
		int[][] b = new int[g.length][];
		for (int i = 0; i < g.length; i++)
			b[i] = g[i].clone();
		int me = player ? PLAYER : COMPUTER;
		ArrayList<Tile> best = new ArrayList<>();
		// Below any score search returns, so the first move always becomes best.
		int bestScore = -WIN * 2;
		for (Tile t : moves(b)) {
			b[t.row][t.col] = me;
			// The reply's score is negated for this side; the move made here uses one level of the
			// depth.
			int score = -search(b, PLAYER + COMPUTER - me, t, DEPTH[level] - 1, -WIN * 2, WIN * 2);
			b[t.row][t.col] = EMPTY;
			if (score > bestScore) {
				bestScore = score;
				best.clear();
			}
			if (score == bestScore)
				best.add(t);
		}
		// null when the side has no move.
		return best.isEmpty() ? null : best.get(RandomUtil.nextInt(best.size()));
	}

	// Negamax with alpha-beta: the value of the board for side, who moves next after last.
	private int search(int[][] b, int side, Tile last, int depth, int alpha, int beta) {
		// Only the last disc can have made a new line, so only it is checked.
		if (inLine(b, last))
			return -WIN - depth; // the other side has just made a line; sooner is worse
		ArrayList<Tile> moves = drops(b);
		// A full board with no line scores as a draw.
		if (moves.isEmpty())
			return 0;
		if (depth <= 0)
			return evaluate(b, side);
		for (Tile t : moves) {
			b[t.row][t.col] = side;
			int score = -search(b, PLAYER + COMPUTER - side, t, depth - 1, -beta, -alpha);
			b[t.row][t.col] = EMPTY;
			if (score > alpha)
				alpha = score;
			// The opponent already has a better choice elsewhere, so the other moves can be
			// skipped.
			if (alpha >= beta)
				break;
		}
		return alpha;
	}

	// Each run of four cells open to one side only counts the square of that side's discs in it.
	private int evaluate(int[][] b, int side) {
		int value = 0;
		for (int[] d : DIRECTIONS)
			for (int r = 0; r < b.length; r++)
				for (int c = 0; c < b[0].length; c++) {
					// Only runs whose fourth cell is on the board count.
					if (!inside(b, r + d[0] * 3, c + d[1] * 3))
						continue;
					int mine = 0, theirs = 0;
					for (int i = 0; i < 4; i++) {
						int v = b[r + d[0] * i][c + d[1] * i];
						if (v == side)
							mine++;
						else if (v != EMPTY)
							theirs++;
					}
					// A run holding both sides adds nothing; e.g. three of side's discs and one
					// empty cell add 9.
					if (theirs == 0)
						value += mine * mine;
					if (mine == 0)
						value -= theirs * theirs;
				}
		return value;
	}

	// The lowest free cell of each column, none once a line stands.
	private ArrayList<Tile> moves(int[][] g) {
		// The game ends with the first line, so no side may move after it.
		if (lines(g, PLAYER, null) > 0 || lines(g, COMPUTER, null) > 0)
			return new ArrayList<>();
		return drops(g);
	}

	// The lowest free cell of each column, middle columns first.
	private static ArrayList<Tile> drops(int[][] g) {
		ArrayList<Tile> moves = new ArrayList<>();
		int cols = g[0].length;
		for (int i = 0; i < cols; i++) {
			// Middle columns come first, e.g. 7 columns give 3, 2, 4, 1, 5, 0, 6, which lets
			// alpha-beta cut off sooner.
			int c = cols / 2 + (i % 2 == 0 ? i / 2 : -(i + 1) / 2);
			for (int r = g.length - 1; r >= 0; r--)
				if (g[r][c] == EMPTY) {
					moves.add(new Tile(r, c));
					break;
				}
		}
		return moves;
	}

	// Whether the disc at t stands in a line of four.
	private static boolean inLine(int[][] g, Tile t) {
		int side = g[t.row][t.col];
		for (int[] d : DIRECTIONS) {
			// Counts the disc itself plus its side's discs running both ways.
			int n = 1;
			for (int s = -1; s <= 1; s += 2)
				for (int i = 1; inside(g, t.row + d[0] * i * s, t.col + d[1] * i * s)
						&& g[t.row + d[0] * i * s][t.col + d[1] * i * s] == side; i++)
					n++;
			if (n >= 4)
				return true;
		}
		return false;
	}

	// Counts the runs of four cells held by side, marking their cells when cells is given.
	private static int lines(int[][] g, int side, boolean[][] cells) {
		int count = 0;
		for (int[] d : DIRECTIONS)
			for (int r = 0; r < g.length; r++)
				for (int c = 0; c < g[0].length; c++) {
					int i = 0;
					// Each start cell is checked, so a run of five counts as two lines.
					while (i < 4 && inside(g, r + d[0] * i, c + d[1] * i) && g[r + d[0] * i][c + d[1] * i] == side)
						i++;
					if (i < 4)
						continue;
					count++;
					for (i = 0; cells != null && i < 4; i++)
						cells[r + d[0] * i][c + d[1] * i] = true;
				}
		return count;
	}

	private static boolean inside(int[][] g, int r, int c) {
		return r >= 0 && c >= 0 && r < g.length && c < g[0].length;
	}

	@Override
	public void restore(GameContext state) {
	}

	@Override
	public boolean isCompleted() {
		return hasNoMove(true) && hasNoMove(false);
	}

	@Override
	public void setElapsed(long elapsed) {
	}
}
