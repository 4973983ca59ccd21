/*
 * Holds a text label, an int value and a kind; the label comes either from a literal string, which
 * sets value to -1, or from a string resource with a given value.
 */
package game;

import com.alleto.newelements.GameContext;
import text.TextRenderer;

public class SpriteSlot {
	public TextRenderer.Listener label;
	public int value;
	/**
	 * Stays 2 only with the no-argument constructor; the other constructors overwrite it.
	 */
	public int kind = 2;

	public SpriteSlot(GameContext state, String text, int kind) {
		this.value = -1;
		this.label = state.screen.textRenderer.createLabel(text);
		this.kind = kind;
	}

	public SpriteSlot(GameContext state, int stringId, int value, int kind) {
		this.value = value;
		this.label = state.screen.textRenderer.createLabel(state.activity, stringId);
		this.kind = kind;
	}

	public SpriteSlot() {
	}
}
