package com.alleto.newelements;

import text.TextRenderer;
import ui.ButtonFactory;

/**
 * The header line of the result screens: the time of day, stamped the way PositionObserver stamps
 * it for the in-game news banner. text stays empty when the font cannot show it.
 */
public class InfoBar {
    public static String text;

    public static void prepare(TextRenderer font) {
        // Cleared first, so with any other kind of font text is null rather than the previous
        // stamp.
        text = null;
        if (font instanceof ButtonFactory) {
            PositionObserver.stampTime((ButtonFactory) font);
            text = PositionObserver.timeStamp;
        }
    }
}
