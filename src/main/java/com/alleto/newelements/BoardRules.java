package com.alleto.newelements;

/**
 * Static board layout in screen pixels: GameThread fills it once the sprites are loaded, and
 * BoardPanel and the screens read it. Not game2.BoardRules, which holds match logic.
 */
public class BoardRules {
    /**
     * These are static ints, so each one reads 0 until it is assigned.
     */
    public static int cellSize, headerHeight, boardX, boardY, halfSpace, boardCenterX;
    public static int sidePanelWidth, sidePanelCenterX, sidePanelY, clockY;
}
