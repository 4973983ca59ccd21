/*
 * Renders text with TextRenderer from the font sheet, in which the glyphs sit in equal-width cells
 * in the order of GLYPHS. The test decodes the same sheet and draws "k" into a bitmap two cells
 * wide. The pixels of K's cell, up to K's width from Assets.smallCharWidth, must equal what was
 * drawn.
 */
package text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.robolectric.RuntimeEnvironment;

import com.alleto.newelements.R;

import game.Assets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRendererTest {

	private static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!:.,";

	/** At scale 1 a glyph is drawn as the pixels of its own cell in the sheet, and lower case as upper. */
	@Test
	public void drawsGlyphsCutFromTheSheet() {
		Context context = RuntimeEnvironment.getApplication();
		TextRenderer font = new TextRenderer(context, 1080, 1920, R.drawable.font, GLYPHS,
				Assets.smallCharWidth, 1080, 0.03f, 0.35f);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Turning off density scaling keeps the decoded pixels at the sheet's own size, matching
		// scale 1.
		opts.inScaled = false;
		Bitmap sheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.font, opts);
		// cell is the sheet width divided by the 40 glyphs. With a sheet 1600 pixels wide, cell is
		// 40 and K, at index 10, starts at x = 400.
		int cell = sheet.getWidth() / GLYPHS.length(), k = GLYPHS.indexOf('K'), w = Assets.smallCharWidth[k];

		Bitmap out = Bitmap.createBitmap(2 * cell, sheet.getHeight(), Bitmap.Config.ARGB_8888);
		font.drawLeftText(new Canvas(out), 0, 0, "k");

		// Only the first w columns of expected are filled, so any pixel drawn past the glyph's
		// width makes the arrays differ.
		int[] expected = new int[2 * cell * sheet.getHeight()], drawn = new int[expected.length];
		sheet.getPixels(expected, 0, 2 * cell, k * cell, 0, w, sheet.getHeight());
		out.getPixels(drawn, 0, 2 * cell, 0, 0, 2 * cell, sheet.getHeight());
		assertArrayEquals(expected, drawn);
		// Two K widths plus one space width must equal the measure of "K k", so the lower case k
		// measures as K.
		assertEquals(font.measure("K") * 2 + font.getSpaceWidth(), font.measure("K k"));
	}
}
