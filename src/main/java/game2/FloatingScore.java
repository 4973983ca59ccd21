/*
 * Holds one score value and its position, and moves one animation step along the wobbleOffsets
 * table per advance call. draw shifts the value sideways by the table entry and up 16 units per
 * step, and draws nothing for values of zero or less.
 */
package game2;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;

import java.io.Serializable;

import game.Assets;
import text.TextRenderer;

// A score value that floats upward with a wobble
public class FloatingScore implements Serializable {
    private int value;
    private int step;
    int originX, originY;
    public static final int[] wobbleOffsets = {0, -5, -10, -5, 0, 5, 10, 5, 0, -5,
            -10, -5, 0, -5, -10, -5, 0, 5, 10, 5, 0, -5, -10, -5, 0};

    public FloatingScore(int originX, int originY, int value) {
        this.value = value;
        this.originX = originX;
        this.originY = originY;
        this.step = 0;
    }

    /**
     * Finishes when step reaches the table length of 25. draw must not run after that, because it
     * indexes the table by step.
     */
    public boolean advance() { //Returns true once finished
        this.step++;
        if (this.step >= wobbleOffsets.length) {
            return true;
        }
        return false;
    }

    public void draw(Canvas canvas, GameContext state, TextRenderer textRenderer) {
        if (this.value > 0) {
            textRenderer.drawValue(canvas, Assets.toScreenX(this.originX + wobbleOffsets[step]),
                    Assets.toScreenY(this.originY - step * 16), value);
        }
    }
}
