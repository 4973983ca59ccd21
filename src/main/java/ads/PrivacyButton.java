/*
 * Draws a rounded privacy-policy button centred near the top of a surface of the given size and
 * tests touches against it. All sizes derive from one unit, and showWaiting switches the button to
 * a filled "PLEASE WAIT" state.
 */
package ads;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class PrivacyButton {
    private final Paint paint;
    private int width, height;
    private final int unitSize;
    private final Rect hitRect;
    private final RectF buttonRect;
    private final Paint.FontMetrics fontMetrics;
    private boolean loading = false;

    public PrivacyButton(int width, int height) {

        this.width = width;
        this.height = height;
        // About a twelfth of the shorter side; for 1080 by 1920 this gives 91, and so a text size
        // of 45.
        unitSize = Math.min(width, height) / 12 + 1;
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(unitSize / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = paint.getFontMetrics();

        // Wide enough for the longer label plus one unit of padding.
        float buttonWidth = Math.max(paint.measureText("SHOW"), paint.measureText("PRIVACY POLICY")) + unitSize;
        float buttonHeight = unitSize + (2 * paint.getTextSize()) + unitSize / 2;
        // The top sits one unit down, as two integer halves (90 for unit 91), and buttonHeight is
        // used as the bottom coordinate: 91 + 90 + 45 = 226.
        buttonRect = new RectF((width / 2)-(buttonWidth/2), unitSize / 2 + unitSize / 2, width / 2 + buttonWidth / 2, buttonHeight);
        // Rounded to whole pixels for touch tests.
        hitRect = new Rect((int) buttonRect.left, (int) buttonRect.top, (int) buttonRect.right, (int) buttonRect.bottom);

    }

    public void draw(Canvas canvas) {
        if (loading) {
            paint.setColor(0xFFFFD800);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(buttonRect, unitSize / 6, unitSize / 6, paint);

        }

        paint.setColor(0xFF0072AB);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(buttonRect, unitSize / 6, unitSize / 6, paint);
        paint.setStyle(Paint.Style.FILL);
        if (loading) {
            // Subtracting the negative font top puts the first baseline a quarter unit below the
            // button top plus the ascent; the second line sits one text size lower.
            canvas.drawText("PLEASE", width / 2, buttonRect.top + unitSize / 4 - fontMetrics.top, paint);
            canvas.drawText("WAIT", width / 2, buttonRect.top + unitSize / 4 - fontMetrics.top + paint.getTextSize(), paint);
        } else {
            canvas.drawText("SHOW", width / 2, buttonRect.top + unitSize / 4 - fontMetrics.top, paint);
            canvas.drawText("PRIVACY POLICY", width / 2, buttonRect.top + unitSize / 4 - fontMetrics.top + paint.getTextSize(), paint);
        }

    }

    public boolean containsPoint(int x, int y) {
        return hitRect.contains(x, y);
    }

    public void showWaiting() {
        loading = true;
    }

}
