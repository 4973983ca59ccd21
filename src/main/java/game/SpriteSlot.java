package game;

import com.alleto.newelements.GameContext;
import text.TextRenderer;

public class SpriteSlot {
	public TextRenderer.Listener sprite;
	public int index;
	public int count = 2;

	public SpriteSlot(GameContext state, String assetName, int countFrames) {
		this.index = -1;
		this.sprite = state.screen.textRenderer.createLabel(assetName);
		this.count = countFrames;
	}

	public SpriteSlot(GameContext state, int stringId, int bitmapIndex, int frames) {
		this.index = bitmapIndex;
		this.sprite = state.screen.textRenderer.createLabel(state.activity, stringId);
		this.count = frames;
	}

	public SpriteSlot() {
	}
}
