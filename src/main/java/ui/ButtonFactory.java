package ui;

import android.content.Context;

import text.TextRenderer;

/** A font that makes title labels (Button2), drawn centred on the point they are given. */
public class ButtonFactory extends TextRenderer {

	/**
	 * Kept here for canDraw, since the parent's glyphs field is private.
	 */
	private final String glyphs;

	public ButtonFactory(Context context, int refW, int refH, int drawableId, String glyphs,
			int[] charWidths, int size, float lineGap, float space) {
		super(context, refW, refH, drawableId, glyphs, charWidths, size, lineGap, space);
		this.glyphs = glyphs;
	}

	/** Whether this font has a glyph for every character of text other than spaces. */
	public boolean canDraw(String text) {
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) != ' ' && glyphs.indexOf(Character.toUpperCase(text.charAt(i))) < 0)
				return false;
		return true;
	}

	public Button2 createLabelFromText(String text) {
		return new Button2(this, text);
	}

	@Override
	public Button2 createLabel(Context context, int stringId) {
		return createLabelFromText(context.getString(stringId));
	}

	public Button2 createHeader(Context context, int stringId) {
		return createLabelFromText(context.getString(stringId));
	}

	public Button2 createButton(String text) {
		return createLabelFromText(text);
	}

	public static class Button2 extends TextRenderer.Listener {
		public Button2(TextRenderer font, String text) {
			// Always centred on the point given.
			super(font, text, true);
		}
	}
}
