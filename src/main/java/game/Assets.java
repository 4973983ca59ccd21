package game;

import android.content.Context;

import app.graphics.BitmapSprite;
import com.alleto.newelements.R;

/**
 * Static screen metrics, sprite loading and the resource-id tables. MainActivity sets the screen
 * size and calls init; sprite art is drawn for a 1080 px short side and scaled to referenceWidth.
 */
public class Assets {
    public static int screenWidth, screenHeight, minSide, maxSide;
    /** Height of the bottom banner; screens keep this space free. */
    public static int adHeight;
    /** Short and long screen side the art is scaled to. */
    public static int referenceWidth = 1080, referenceHeight = 1920;
    public static int topMargin, gap;
    public static int boardWidth = 9, boardHeight = 12;
    public static boolean proVersion = false, unlockAll = false, showTouches = false;
    public static boolean compactScreen, wideScreen, largeScreen, slowDevice;
    public static boolean hasSecondaryIcons = true;
    public static int defaultMode = 0;
    /** Board coordinates are screen pixels in 1/16 steps. */
    private static final int BOARD_UNIT = 16;

    /** Font sizes and glyph widths, in the font sheets' pixels. */
    public static int titleBaseSize = 1280, fontBaseSize = 1080;
    // Measured from the sheets (R.drawable.font_big, font, font_ingame, font_white, font_big_red).
    public static int[] titleCharWidth = {56, 46, 47, 51, 41, 40, 51, 49, 21, 30, 53, 41, 59, 49, 54, 46, 55, 49, 44, 50, 48, 56, 73, 54, 55, 48, 46, 41, 42, 42, 46, 43, 45, 42, 45, 44, 20, 21, 20, 23, 28, 36};
    public static int[] smallCharWidth = {38, 32, 32, 36, 29, 28, 35, 34, 16, 22, 37, 29, 41, 34, 37, 32, 37, 34, 31, 35, 33, 38, 49, 38, 38, 34, 32, 29, 29, 30, 32, 30, 31, 30, 31, 31, 15, 15, 15, 17};
    public static int[] inGameCharWidth = {35, 29, 31, 33, 26, 26, 33, 31, 15, 21, 33, 26, 37, 31, 35, 29, 35, 31, 29, 32, 30, 35, 45, 34, 35, 31, 30, 26, 27, 28, 30, 28, 29, 28, 28, 29, 14, 14, 14, 16, 19, 24, 20};
    public static int[] whiteCharWidth = {42, 37, 38, 39, 42, 39, 40, 39, 40, 41, 18};
    public static int[] redCharWidth = {53, 47, 48, 50, 53, 50, 52, 50, 51, 52, 22};

    /**
     * Sprites loaded by index: 0/1 sound off/on, 2 and 5 logo, 3 lock, 4 arrow, 6/7 button and its
     * glow, 8 Pro version, 9 share, 10/11 small button off/on, 12 score, 13 cell frame, 14-18 tile
     * badges, 19 panel, 20-25 status, 32 menu, 33-35 puzzle pictures, 39 home, 40 marker, 41 coin,
     * 42-51 game picker icons. spriteScales holds the short screen side each one is drawn for.
     */
    public static int[] spriteIds = {
            R.drawable.sound_off, R.drawable.sound_on, R.drawable.logo_title, R.drawable.icon_lock,
            R.drawable.icon_arrow, R.drawable.logo_small, R.drawable.button, R.drawable.button_glow,
            R.drawable.icon_pro, R.drawable.icon_share, R.drawable.button_small,
            R.drawable.button_small_on, R.drawable.icon_score, R.drawable.cell_frame,
            R.drawable.badge_star, R.drawable.g2_badge_colour, R.drawable.g2_badge_blast, R.drawable.g2_badge_x2,
            R.drawable.g2_badge_x3, R.drawable.icon_menu, R.drawable.g2_status_hint, R.drawable.g2_status_time,
            R.drawable.g2_status_x2, R.drawable.g2_status_x3, R.drawable.g2_status_swap, R.drawable.g2_status_touch,
            R.drawable.badge_bonus, R.drawable.badge_bonus, R.drawable.badge_bonus, R.drawable.badge_bonus,
            R.drawable.badge_bonus, R.drawable.badge_bonus, R.drawable.icon_menu, R.drawable.puzzle_picture,
            R.drawable.puzzle_picture_4x4, R.drawable.puzzle_picture_5x5, R.drawable.icon_score, R.drawable.icon_score,
            R.drawable.icon_score, R.drawable.icon_home, R.drawable.icon_marker, R.drawable.coin,
            R.drawable.game_classic, R.drawable.game_slider, R.drawable.game_marker, R.drawable.game_popper,
            R.drawable.game_pairs, R.drawable.game_match3, R.drawable.game_puzzle, R.drawable.game_line4,
            R.drawable.game_widget, R.drawable.sound_on };
    /**
     * Declared after spriteIds so its length matches. Statics run in text order, so the block
     * below fills it after this line.
     */
    public static float[] spriteScales = new float[spriteIds.length];
    /** Game picker entries: sprite index of each icon and its name. */
    public static int[] gameIconIds = { 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 };
    public static int[] gameNameIds = { R.string.napis_classic, R.string.napis_slider, R.string.napis_marker,
            R.string.napis_popper, R.string.napis_pair_match, R.string.napis_match_3, R.string.napis_15_puzzle,
            R.string.napis_4_in_a_line, R.string.napis_widget, R.string.napis_sound };
    /** Background tiles. */
    public static int[] tiles = { R.drawable.bg_tile_a, R.drawable.bg_tile_b };
    /**
     * Cell art, 150 px a cell: 16 creature sets of 12 frames (GameThread composes frames 12 and
     * 13), 16-17 backgrounds, then effect sets of 9 frames (22 items, 23-29 bursts).
     */
    public static int[][] cellIds = new int[30][];
    /**
     * The same array as cellIds, not a copy, so a change through either one shows through both.
     */
    public static int[][] imageIds = cellIds;

    static {
        // Each sprite is taken as drawn for a 1080 px short side.
        java.util.Arrays.fill(spriteScales, 1080f);
        // Eight colours as circles, then the same eight as diamonds: each creature set its own look.
        int[] colours = { R.drawable.cell_red, R.drawable.cell_green, R.drawable.cell_blue, R.drawable.cell_yellow,
                R.drawable.cell_purple, R.drawable.cell_orange, R.drawable.cell_cyan, R.drawable.cell_pink,
                R.drawable.cell_red_diamond, R.drawable.cell_green_diamond, R.drawable.cell_blue_diamond,
                R.drawable.cell_yellow_diamond, R.drawable.cell_purple_diamond, R.drawable.cell_orange_diamond,
                R.drawable.cell_cyan_diamond, R.drawable.cell_pink_diamond };
        for (int i = 0; i < 16; i++) {
            // Frame 0 is the set's own colour, and frames 1 to 11 start as cell_eye.
            cellIds[i] = new int[12];
            java.util.Arrays.fill(cellIds[i], R.drawable.cell_eye);
            cellIds[i][0] = colours[i];
        }
        cellIds[16] = new int[] { R.drawable.bg_tile_a };
        cellIds[17] = new int[] { R.drawable.bg_tile_b };
        // Sets 18 to 29 each get 9 frames of spark.
        for (int i = 18; i < cellIds.length; i++) {
            cellIds[i] = new int[9];
            java.util.Arrays.fill(cellIds[i], R.drawable.spark);
        }
    }

    /**
     * Derives the layout values from screenWidth and screenHeight, which the caller sets first.
     */
    public static void init(Context context, float density, TabletDetector detector) {
        minSide = Math.min(screenWidth, screenHeight);
        maxSide = Math.max(screenWidth, screenHeight);
        // Replaces the 1080 and 1920 defaults, so loadSprite matches this screen only once init
        // has run.
        referenceWidth = minSide;
        referenceHeight = maxSide;
        // Example: a 1080 px short side gives a gap of 22.
        gap = minSide / 48;
        // max(1, ...) keeps a zero side from dividing by zero. Example: 1080 x 2340 gives 2.17, so
        // wideScreen is set; 1536 x 2048 gives 1.33, so compactScreen is set.
        float aspect = maxSide / (float) Math.max(1, minSide);
        compactScreen = aspect < 1.5f;
        wideScreen = aspect > 1.9f;
        // A null detector means the large layout is not used.
        largeScreen = detector != null && detector.usesLargeLayout();
        slowDevice = Runtime.getRuntime().availableProcessors() <= 2;
    }

    /** Loads sprite idx at the size it has on this screen; scale is the TabletDetector scale. */
    public static BitmapSprite loadSprite(int idx, Context context, float scale) {
        // Example: a 720 px short side at scale 1 gives f = 720 / 1080 = 0.67. The last argument
        // is true only when f is more than 0.1 away from 1.
        float f = referenceWidth / (spriteScales[idx] * scale);
        return new BitmapSprite(context, spriteIds[idx], f, Math.abs(1.0f - f) > 0.1f);
    }

    /** Loads sprite idx scaled to the given width in pixels. */
    public static BitmapSprite loadSpriteSized(int idx, Context context, int width) {
        return new BitmapSprite((float) width, context, spriteIds[idx]);
    }

    /** Loads a drawable drawn for a short side of refSize onto a short side of minDim. */
    public static BitmapSprite loadSprite(int resId, int minDim, float refSize, Context context) {
        float f = minDim / refSize;
        return new BitmapSprite(context, resId, f, Math.abs(1.0f - f) > 0.1f);
    }

    /** Loads a drawable at its own size. */
    public static BitmapSprite getImage(int resId, Context context) {
        return new BitmapSprite(context, resId, 1f);
    }

    public static float toBoardX(float x) {
        // Board values are 16 times screen pixels; for example, 2.5 px becomes 40.
        return x * BOARD_UNIT;
    }

    public static float toBoardY(float y) {
        return y * BOARD_UNIT;
    }

    public static int toScreenX(int x) {
        // Integer division truncates toward zero: 35 / 16 = 2 and -35 / 16 = -2.
        return x / BOARD_UNIT;
    }

    public static int toScreenY(int y) {
        return y / BOARD_UNIT;
    }
}
