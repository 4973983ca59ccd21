package text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap font. The sheet drawable holds the glyphs in one row of equal cells, in the order of
 * glyphs, each glyph at the left edge of its cell; charWidths gives each glyph's width in sheet
 * pixels. The sheet is drawn for a screen whose shorter side is size pixels, and is scaled to the
 * shorter side of refW x refH. Lower case is drawn as upper case; a character the sheet lacks
 * advances like a space. lineGap is the line gap and space the space width, both as fractions of the glyph
 * height.
 */
public class TextRenderer {

	/** Glyph height on screen; height, charHeight, fontSize and textHeight are the same value. */
	public int size, height, charHeight, fontSize, textHeight;
	/**
	 * size × (1 + lineGap), e.g. 40 × 1.25 = 50.
	 */
	public int lineHeight;
	/** Left edge of the last drawn text. */
	public float lastX;

	/** Sheet pixels left between two glyphs. */
	private static final int GAP = 2;

	private final Bitmap sheet;
	private final String glyphs;
	private final int[] charWidths;
	private final int cell;
	private final float scale;
	private final int spaceWidth;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Rect src = new Rect();
	private final RectF dst = new RectF();

	public TextRenderer(Context context, int refW, int refH, int drawableId, String glyphs,
			int[] charWidths, int size, float lineGap, float space) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps the sheet at its pixel size on every screen density, so cell and charWidths match
		// it.
		opts.inScaled = false;
		sheet = BitmapFactory.decodeResource(context.getResources(), drawableId, opts);
		this.glyphs = glyphs;
		this.charWidths = charWidths;
		// Equal cells: e.g. a 1200-pixel sheet with 60 glyphs gives cells 20 wide.
		cell = sheet.getWidth() / glyphs.length();
		// E.g. 1080 × 1920 against size 720 gives 1080 / 720 = 1.5.
		scale = (float) Math.min(refW, refH) / size;
		// E.g. a sheet 32 pixels high at scale 1.5 draws glyphs 48 high.
		this.size = height = charHeight = fontSize = textHeight = Math.round(sheet.getHeight() * scale);
		lineHeight = Math.round(this.size * (1 + lineGap));
		// At least one pixel, so a space or missing glyph always advances.
		spaceWidth = Math.max(1, Math.round(this.size * space));
	}

	private int advance(char c) {
		// Upper-casing means the sheet needs only upper case.
		int i = glyphs.indexOf(Character.toUpperCase(c));
		// Includes GAP, e.g. (10 + 2) × 1.5 = 18 pixels.
		return i < 0 ? spaceWidth : Math.round((charWidths[i] + GAP) * scale);
	}

	/** Width in pixels of text as drawn. */
	public int measure(String text) {
		int w = 0;
		// null text measures 0.
		for (int i = 0; text != null && i < text.length(); i++)
			w += advance(text.charAt(i));
		return w;
	}

	public int getTextWidth(String text) {
		return measure(text);
	}

	public int textWidth(char[] text) {
		return measure(new String(text));
	}

	public int getSpaceWidth() {
		return spaceWidth;
	}

	/**
	 * Draws text whose top is at top; align 0 puts its left edge at x, 0.5 its centre, 1 its right
	 * edge. zoom grows the text about its centre; tint, when not 0, recolours the glyphs.
	 */
	void draw(Canvas canvas, float x, float top, String text, float align, float zoom, int alpha, int tint) {
		if (text == null)
			return;
		float s = scale * zoom;
		// Alignment uses the zoomed width, so a pulsing label stays centred.
		float left = x - measure(text) * zoom * align;
		// Moves the top by half the height gained or lost, e.g. 48 × (1 - 1.08) / 2 = -1.92.
		top += size * (1 - zoom) / 2;
		lastX = left;
		paint.setAlpha(alpha);
		// SRC_ATOP colours only the glyphs' own pixels and keeps their transparency.
		paint.setColorFilter(tint == 0 ? null : new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int g = glyphs.indexOf(Character.toUpperCase(c));
			if (g >= 0) {
				// Takes only the glyph's width from its cell, so the gap beside it is never
				// copied.
				src.set(g * cell, 0, g * cell + charWidths[g], sheet.getHeight());
				dst.set(left, top, left + charWidths[g] * s, top + sheet.getHeight() * s);
				canvas.drawBitmap(sheet, src, dst, paint);
			}
			// A character the sheet lacks draws nothing but still moves on by the space width.
			left += advance(c) * zoom;
		}
	}

	/** Button pulse: 100 frames from 1 to 1.08 and back. */
	private static float pulse(int frame) {
		// Frame 0 gives 1, frame 50 gives 1.08, and frame 100 gives 1 again.
		return 1 + 0.04f * (1 - (float) Math.cos(frame * Math.PI / 50));
	}

	public void drawNumber(Canvas canvas, float x, float y, int value) {
		draw(canvas, x, y, "" + value, 0, 1, 255, 0);
	}

	public void drawNumberRight(Canvas canvas, float x, float y, int value) {
		draw(canvas, x, y, "" + value, 1, 1, 255, 0);
	}

	public void drawCentered(Canvas canvas, float x, float y, String text) {
		// y is the vertical centre, so the top sits half a glyph above it.
		draw(canvas, x, y - size / 2, text, 0.5f, 1, 255, 0);
	}

	public void drawCenteredAnimated(Canvas canvas, float x, float y, String text, int frame) {
		draw(canvas, x, y - size / 2, text, 0.5f, pulse(frame), 255, 0);
	}

	public void drawTextCentered(Canvas canvas, float x, float y, String text) {
		drawCentered(canvas, x, y, text);
	}

	public void drawCenterText(Canvas canvas, float x, float y, String text) {
		drawCentered(canvas, x, y, text);
	}

	public void drawCenteredText(Canvas canvas, float x, float y, String text, int alpha) {
		draw(canvas, x, y - size / 2, text, 0.5f, 1, alpha, 0);
	}

	/** Centred on x, top at y. */
	public void drawLabel(Canvas canvas, float x, float y, String text) {
		draw(canvas, x, y, text, 0.5f, 1, 255, 0);
	}

	public void drawLabelAnimated(Canvas canvas, float x, float y, String text, int frame) {
		draw(canvas, x, y, text, 0.5f, pulse(frame), 255, 0);
	}

	public void drawText(Canvas canvas, float x, float y, String text) {
		drawLabel(canvas, x, y, text);
	}

	public void drawText(Canvas canvas, float x, float y, String text, int frame) {
		drawLabelAnimated(canvas, x, y, text, frame);
	}

	public void drawTextAt(Canvas canvas, float x, float y, String text, int frame) {
		drawLabelAnimated(canvas, x, y, text, frame);
	}

	public void drawHighlighted(Canvas canvas, float x, float y, String text, int color) {
		draw(canvas, x, y, text, 0.5f, 1, 255, color);
	}

	public void drawLeftText(Canvas canvas, float x, float y, String text) {
		draw(canvas, x, y, text, 0, 1, 255, 0);
	}

	public void drawRightText(Canvas canvas, float x, float y, String text) {
		draw(canvas, x, y, text, 1, 1, 255, 0);
	}

	/** Types the text out, one character every two ticks, centred on x. */
	public void drawAnimated(Canvas canvas, float x, float y, String text, int ticks) {
		if (text != null)
			draw(canvas, x - measure(text) / 2, y, text.substring(0, Math.min(text.length(), Math.max(0, ticks / 2))), 0, 1, 255, 0);
	}

	/** A value centred on (x, y). */
	public void draw(Canvas canvas, float x, float y, int value) {
		// Centred on x, with y as the vertical centre.
		draw(canvas, x, y - size / 2, "" + value, 0.5f, 1, 255, 0);
	}

	public void drawValue(Canvas canvas, float x, float y, int value) {
		draw(canvas, x, y, value);
	}

	public void drawValueAt(Canvas canvas, float x, float y, int value) {
		draw(canvas, x, y, value);
	}

	public Listener createLabel(String text) {
		return new Listener(this, text, false);
	}

	public Listener createLabel(Context context, int stringId) {
		return createLabel(context.getString(stringId));
	}

	/** A label drawn centred on the point it is given. */
	public Listener createText(String text) {
		return new Listener(this, text, true);
	}

	public Listener createText(Context context, int stringId) {
		return createText(context.getString(stringId));
	}

	/** A piece of text fixed in one font. */
	public static class Listener {
		public final TextRenderer font;
		public final String text;
		public int width, height, bottom;
		/** draw and drawAt centre the label on the point. */
		protected boolean centered;

		public Listener(TextRenderer font, String text, boolean centered) {
			this.font = font;
			this.text = text;
			this.centered = centered;
			// Measured once here; the text never changes after.
			width = font.measure(text);
			height = font.size;
			bottom = font.lineHeight;
		}

		public int getWidth() {
			return width;
		}

		public int width() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public int textHeight() {
			return height;
		}

		public int getTextHeight() {
			return height;
		}

		/** Top-left at (x, y), or centred there for a centred label. */
		public void draw(Canvas canvas, float x, float y) {
			if (centered)
				drawCentered(canvas, x, y);
			else
				drawTopLeft(canvas, x, y);
		}

		/** Centred on x with its top at y, or centred on (x, y) for a centred label. */
		public void drawAt(Canvas canvas, float x, float y) {
			// Unlike draw, this centres on x even for a label that is not centred.
			font.draw(canvas, x, centered ? y - height / 2 : y, text, 0.5f, 1, 255, 0);
		}

		public void drawCentered(Canvas canvas, float x, float y) {
			font.draw(canvas, x, y - height / 2, text, 0.5f, 1, 255, 0);
		}

		public void drawAnchored(Canvas canvas, float x, float y) {
			drawCentered(canvas, x, y);
		}

		/** Centred on x with its bottom at y. */
		public void drawCenteredAt(Canvas canvas, float x, float y) {
			font.draw(canvas, x, y - height, text, 0.5f, 1, 255, 0);
		}

		public void drawTopLeft(Canvas canvas, float x, float y) {
			font.draw(canvas, x, y, text, 0, 1, 255, 0);
		}

		public void drawBaseline(Canvas canvas, float x, float y) {
			// y is the bottom edge and x the left edge.
			font.draw(canvas, x, y - height, text, 0, 1, 255, 0);
		}

		/** Right edge at x, top at y. */
		public void drawLeftOf(Canvas canvas, float x, float y) {
			font.draw(canvas, x, y, text, 1, 1, 255, 0);
		}

		public void drawFaded(Canvas canvas, float x, float y, int alpha) {
			font.draw(canvas, x, y, text, 0, 1, alpha, 0);
		}
	}
}
