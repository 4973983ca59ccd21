package game;

import java.io.Serializable;

/**
 * Frame tables shared by the creature and tile pieces. A creature is drawn by layering the cell
 * frames of one pose; an animation is a list of poses. Saved games hold the subclasses.
 */
public class TileMap implements Serializable {
    /**
     * Fixed so saved games, which hold the subclasses, keep loading after the class changes.
     */
    private static final long serialVersionUID = 1L;

    /** Cell frames layered for each pose (frames 6..11 are left/right pairs). */
    public static final int[][] tileSets = {
            {0, 1, 6}, {0, 2, 6}, {0, 3, 8}, {0, 4, 8}, {0, 5, 10}, {0, 1, 10}
    };
    /**
     * Poses of each animation: 0 idle, 1-3 hit, 4 fall, 5 title, 6 idle. Creature starts animation
     * 1 at a random tick below 10, so it has 10 poses.
     */
    public static final int[][] animations = {
            {0, 0, 0, 0, 1}, {2, 3, 2, 3, 2, 3, 2, 3, 2, 3}, {3, 2, 3}, {4, 4, 3}, {5, 1, 0}, {0, 2, 4, 5},
            {0, 1, 0, 1}
    };
    /** Frames of the effect sprite sets. */
    public static final int[] effectFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    /** Effect set of each tile type. */
    public static final int[] colors = {0, 1, 2, 3, 4, 5, 6, 0, 1, 2, 3, 4, 5, 6, 0, 1};

    /**
     * Frames 0 to 5 map to themselves and each pair 6/7, 8/9 and 10/11 swaps; any frame above 11
     * throws.
     */
    private static final int[] MIRROR = {0, 1, 2, 3, 4, 5, 7, 6, 9, 8, 11, 10};

    /** The frame drawn in place of the given one when the piece faces the other way. */
    public static int mirrorOf(int frame) {
        return MIRROR[frame];
    }
}
