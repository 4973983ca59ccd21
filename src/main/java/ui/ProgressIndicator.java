package ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Loading bar: counts the steps done out of max and draws them as a filled bar. */
public class ProgressIndicator {

	private final int width, height;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile int done;
	private int max = 1;

	public ProgressIndicator(int w, int h) {
		width = w;
		height = h;
		textPaint.setColor(0xFF0B3E7C);
		onPaint.setColor(0xFF2E9E3E);
		offPaint.setColor(0xFFD0D0D0);
	}

	public void setMax(int max) {
		// A max of zero or less becomes 1, so the division by max in drawBar never divides by
		// zero. A new max also restarts the count.
		this.max = Math.max(1, max);
		done = 0;
	}

	public void step() {
		// done never passes max, so the filled part stops at the right edge of the bar.
		if (done < max)
			done++;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	public Paint getOnPaint() {
		return onPaint;
	}

	public Paint getOffPaint() {
		return offPaint;
	}

	/** A bar two thirds of the screen wide, centred, its middle at y. */
	public void drawBar(Canvas canvas, int y) {
		int h = Math.max(4, Math.min(width, height) / 40);
		int left = width / 6, right = width - width / 6;
		canvas.drawRect(left, y - h / 2, right, y + h / 2, offPaint);
		// Multiplying before dividing keeps integer precision. Width 600 gives left 100 and right
		// 500, so 3 of 4 steps fill up to 100 + 400 * 3 / 4 = 400.
		canvas.drawRect(left, y - h / 2, left + (right - left) * done / max, y + h / 2, onPaint);
	}
}
