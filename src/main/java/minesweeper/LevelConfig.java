package minesweeper;

/**
 * Per difficulty (the index of DifficultyScreen.difficultyNames): board size, and who moves first
 * (stage 0: the player, else the computer).
 */
public class LevelConfig {

	/**
	 * The three arrays are read at one difficulty index and must keep the same length.
	 */
	public static final int[] rows = { 5, 6, 6, 6, 7 };
	public static final int[] cols = { 6, 7, 7, 7, 8 };
	public static final int[] stage = { 0, 0, 1, 0, 1 };
}
