/*
 * Loads seven sprites, scaled from a 960-pixel reference size, and draws animated hints with them.
 * frames[0] is the main sprite, frames[1..3] are drawn one at a time beside it while it pulses,
 * and frames[4..6] are trails for the spin. Each draw method picks its frame from the wall clock
 * instead of stored state, so frames stay in step across calls without any update step.
 * drawPulsing and drawTextFrame also draw a label, either with a TextRenderer or with two stacked
 * paints.
 */
package game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.graphics.BitmapSprite;
import com.alleto.newelements.R;
import text.TextRenderer;

public class BonusAnimator
{
    private BitmapSprite[] frames;
    float baseSize;
    int[] frameIds = {
            R.drawable.zz_dlon,
            R.drawable.zz_kropka1,
            R.drawable.zz_kropka2,
            R.drawable.zz_kropka3,
            R.drawable.zz_linia1,
            R.drawable.zz_linia2,
            R.drawable.zz_linia3,
    };

    Paint shadowPaint;
    private Paint labelPaint;
    private Paint ringPaint;

    /**
     * The scale is size / 960. The fourth argument is false only when size is exactly 960.
     */
    public BonusAnimator(Context ctx, float size) {
        baseSize = 960f;
        frames = new BitmapSprite[frameIds.length];

        for(int i = 0; i < frameIds.length; i++) {
            frames[i] = new BitmapSprite(ctx, frameIds[i], size/baseSize,
                    (size/baseSize==1) ? false : true);
        }

        shadowPaint = new Paint();
        // Label text is a quarter of the main sprite's height for both paints.
        shadowPaint.setTextSize(frames[0].getHeight()/4);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setStrokeWidth(2);
        shadowPaint.setColor(Color.BLACK);


        labelPaint = new Paint();
        labelPaint.setTextSize(frames[0].getHeight()/4);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(2);
        labelPaint.setColor(Color.WHITE);

        ringPaint = new Paint();
        // The ring stroke is an eighth of the smaller screen side.
        ringPaint.setStrokeWidth(Math.min(Assets.screenWidth, Assets.screenHeight)/8);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void drawPulsing(Canvas surface, int x, int y, String label, int angle, boolean fast, TextRenderer textRenderer, boolean drawRing) {
        // The phase steps 0 to 3 every 200 ms, repeating every 800 ms. For example, a time of 1000
        // ms gives 5 % 4 = 1.
        int index = (int)(System.currentTimeMillis() / 200 % 4);
        final int SIZE = frames[0].getWidth();
        final int SIZEH = frames[0].getHeight();
        if(drawRing) {
            int color = 0xeeff0000;
            // The ring's alpha rises with the phase while its radius SIZE * (4 - index) shrinks
            // from 4 SIZE to SIZE. Phase 3 keeps the initial 0xee alpha.
            switch (index) {
                case 0:
                    color = 0x44ff0000;
                    break;
                case 1:
                    color = 0x66ff0000;
                    break;
                case 2:
                    color = 0xaaff0000;
                    break;
            }
            ringPaint.setColor(color);
            surface.drawCircle(x, y, SIZE + SIZE * (3 - index), ringPaint);
        }
        // In fast mode phase 3 is shown as phase 0, so phase 0 fills 400 of every 800 ms.
        if(fast && (index >= 3))
            index = 0;
        // In phases 0 to 2, frame index + 1 is drawn at the point with the main sprite to its
        // left. Phase 3 draws the main sprite alone, an eighth of its width further left and
        // lower. Angles other than 0 and 90 draw no sprite.
        if(angle == 0) {
            if(index < 3) {
                frames[index + 1].drawCentered(surface, x, y);
                frames[0].drawAt(surface, x - SIZE, y);
            }
            else
                frames[0].drawAt(surface, x-SIZE-SIZE/8, y+SIZE/8);
        }
        if(angle == 90) {
            if(index < 3) {
                frames[index + 1].drawCentered(surface, x, y);
                frames[0].drawRotated(surface, x+SIZE/16, y-SIZEH, angle);
            }
            else
                frames[0].drawRotated(surface, x+SIZE/16-SIZE/8, y-SIZEH-SIZE/8, angle);
        }
        // The label is drawn only when both it and a renderer are given.
        if(label != null && textRenderer != null)
            textRenderer.drawText(surface, x - SIZE/4, y + frames[0].getHeight()/2, label);
    }

    public void drawTextFrame(Canvas surface, int x, int y, String label, int angle, boolean fast, int alpha) {
        int index = (int)(System.currentTimeMillis() / 200 % 4);
        final int SIZE = frames[0].getWidth();
        final int SIZEH = frames[0].getHeight();
        if(fast && (index >= 3))
            index = 0;
        if(angle == 0) {
            if(index < 3) {
                // Alpha is applied only in the angle 0 branch, and the angle 90 branch draws fully
                // opaque.
                frames[index + 1].drawCenteredAlpha(surface, x, y, alpha);
                frames[0].drawWithAlpha(surface, x - SIZE, y, alpha);
            }
            else
                frames[0].drawWithAlpha(surface, x-SIZE-SIZE/8, y+SIZE/8, alpha);
        }
        if(angle == 90) {
            if(index < 3) {
                frames[index + 1].drawCentered(surface, x, y);
                frames[0].drawRotated(surface, x+SIZE/16, y-SIZEH, angle);
            }
            else
                frames[0].drawRotated(surface, x+SIZE/16-SIZE/8, y-SIZEH-SIZE/8, angle);
        }
        if(label != null) {
            // The black fill-and-stroke copy is drawn first, so the white fill on top shows a dark
            // outline.
            surface.drawText(label, x - SIZE/4, y + frames[0].getHeight()/2, shadowPaint);
            surface.drawText(label, x - SIZE/4, y + frames[0].getHeight()/2, labelPaint);
        }
    }

    public void drawSlide(Canvas surface, int x, int y, String label, boolean fast, TextRenderer textRenderer) {
        int index = (int)(System.currentTimeMillis() / 200 % 4);
        final int SIZE = frames[0].getWidth();
        final int SIZEH = frames[0].getHeight();
        if(fast && (index >= 3))
            index = 0;
        if(index < 3) {
            // Uses the flipped and mirrored variants, with the label drawn to the right at three
            // quarters of a sprite width.
            frames[index + 1].drawFlipped(surface, x, y);
            frames[0].drawMirrored(surface, x, y);
        }
        else
            frames[0].drawMirrored(surface, x+SIZE/8, y+SIZE/8);
        if(label != null && textRenderer != null)
            textRenderer.drawText(surface, x + SIZE*12/16, y, label);
    }

    public void drawSpin(Canvas surface, int x, int y, int angle) {
        // cycles through frames 6..3; frame 3 has no trail
        int index = 6-(int)(System.currentTimeMillis() / 100 % 4);
        // Sizes come from frames[4], while frames[0] is still placed using its own width.
        final int SIZE = frames[4].getWidth();
        int trailSize = 0;
        // trailSize stays 0 for frame 3, which both hides the trail and removes its offset from the
        // base position.
        if(index >= 4)
            trailSize = frames[index].getHeight();
        switch (angle)
        {
            // Angles other than 0, 90, 180 and 270 draw nothing.
            default:
                break;
            case 270:
                if(trailSize > 0)
                    frames[index].drawRotated(surface, x, y+SIZE/2, angle);
                frames[0].drawAt(surface, x-frames[0].getWidth() + trailSize, y-SIZE/3);
                break;
            case 180:
                if(trailSize > 0)
                    frames[index].drawRotated(surface, x+SIZE/2, y, angle);
                frames[0].drawAt(surface, x-frames[0].getWidth()+SIZE/3, y-trailSize);
                break;
            case 90:
                if(trailSize > 0)
                    frames[index].drawRotated(surface, x+SIZE/2, y-SIZE/2, angle);
                frames[0].drawAt(surface, x-frames[0].getWidth() - (trailSize-SIZE), y+SIZE/4-SIZE/2);
                break;
            case 0:
                if(trailSize > 0)
                    frames[index].drawAt(surface, x-SIZE/2, y);
                frames[0].drawAt(surface, x-frames[0].getWidth() + SIZE/4, y+trailSize-SIZE/2);
                break;
        }
    }

    public void drawPulseLabel(Canvas surface, int x, int y, String label, int angle, boolean fast, TextRenderer textRenderer) {
        // Same as drawPulsing without the ring.
        drawPulsing(surface, x, y, label, angle, fast, textRenderer, false);
    }

}
