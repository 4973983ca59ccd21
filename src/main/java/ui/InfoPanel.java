package ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;

import text.TextRenderer;

/**
 * A box of word-wrapped text, an optional title line above it, on a rounded panel of the given
 * colour. It fades in over its first ticks (update) and counts as finished once the text has been
 * up long enough to read.
 */
public class InfoPanel {

	/**
	 * Alpha climbs from about 25 to 255 over these ticks.
	 */
	private static final int FADE_TICKS = 10;

	public int height;
	private final int width;
	private final Paint paint;
	private final TextRenderer font;
	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<String> lines = new ArrayList<String>();
	private final int titleLines;
	private final int line, pad, readTicks;
	private int ticks;

	/** Text in the given paint (its colour is replaced by white), no title. */
	public InfoPanel(Paint paint, int width, int screenWidth, int screenHeight, String text, int color) {
		// A copy, so the caller's paint keeps its own colour and alignment.
		this(new Paint(paint), null, width, screenWidth, screenHeight, null, text, color);
	}

	/** Text of size textSize pixels. */
	public InfoPanel(int textSize, int width, int screenWidth, int screenHeight, String title, String text, int color) {
		this(sizedPaint(textSize, screenWidth, screenHeight), null, width, screenWidth, screenHeight, title, text, color);
	}

	/** Text in a bitmap font. */
	public InfoPanel(TextRenderer font, int width, int screenWidth, int screenHeight, String title, String text, int color) {
		this(null, font, width, screenWidth, screenHeight, title, text, color);
	}

	private InfoPanel(Paint paint, TextRenderer font, int width, int screenWidth, int screenHeight,
			String title, String text, int color) {
		this.paint = paint;
		this.font = font;
		this.width = width;
		if (paint != null) {
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);
		}
		boxPaint.setColor(color);
		// When font is null, paint is always set by the constructors; e.g. text size 40 gives
		// 52-pixel lines and pad 26.
		line = font != null ? font.lineHeight : (int) (paint.getTextSize() * 13 / 10);
		pad = line / 2;
		wrap(title);
		// Lines up to this count came from the title and are drawn bold.
		titleLines = lines.size();
		wrap(text);
		// E.g. 4 lines × 52 + 2 × 26 = 260.
		height = lines.size() * line + 2 * pad;
		// Fade, two seconds' worth at 60 ticks, and two ticks per character: 50 characters give
		// 230.
		readTicks = FADE_TICKS + 120 + (text == null ? 0 : text.length() * 2);
	}

	private static Paint sizedPaint(int textSize, int screenWidth, int screenHeight) {
		Paint p = new Paint();
		// A size of zero or less falls back to 1/24 of the shorter side, e.g. 1080 / 24 = 45.
		p.setTextSize(textSize > 0 ? textSize : Math.min(screenWidth, screenHeight) / 24);
		return p;
	}

	private int measure(String s) {
		return font != null ? font.measure(s) : (int) paint.measureText(s);
	}

	/** Splits text into lines no wider than the panel less its padding; a word too long stays whole. */
	private void wrap(String text) {
		if (text == null)
			return;
		int max = width - 2 * pad;
		// Each newline starts a new line; an empty paragraph gives an empty line.
		for (String paragraph : text.split("\n")) {
			String current = "";
			for (String word : paragraph.trim().split("\\s+")) {
				String tried = current.length() == 0 ? word : current + " " + word;
				// A line's first word is always placed, even when it is wider than max.
				if (current.length() > 0 && measure(tried) > max) {
					lines.add(current);
					current = word;
				} else
					current = tried;
			}
			lines.add(current);
		}
	}

	public int lineHeight() {
		return line;
	}

	/** One animation tick. */
	public void update() {
		ticks++;
	}

	public boolean isFinished() {
		return ticks >= readTicks;
	}

	/** Draws the panel with its top-left corner at (x, y). */
	public void draw(Canvas canvas, int x, int y) {
		// Tick 0 gives 25; full alpha from tick 9 on.
		int alpha = Math.min(255, 255 * (ticks + 1) / FADE_TICKS);
		// The box reaches at most 0xD0 / 255 opacity, about 82%.
		boxPaint.setAlpha(alpha * 0xD0 / 255);
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), pad, pad, boxPaint);
		for (int i = 0; i < lines.size(); i++) {
			int top = y + pad + i * line;
			if (font != null) {
				// A fresh label is built and measured for each line on every draw.
				font.createLabel(lines.get(i)).drawFaded(canvas, x + pad, top, alpha);
			} else {
				paint.setAlpha(alpha);
				paint.setTypeface(i < titleLines ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				// drawText places the baseline, so it goes one text size below the line's top.
				canvas.drawText(lines.get(i), x + pad, top + paint.getTextSize(), paint);
			}
		}
	}
}
