/*
 * Decodes levels of 8 rows by 7 cells from a raw text resource, choosing one of two streams by
 * mode. decode reads levels one after another with readLevel until it reaches the requested index,
 * so level n costs n+1 sequential reads. load fills a buffer the same way from a string.
 */
package com.alleto.newelements;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelCodec implements Runnable

{
    /**
     * One level as two 8x7 arrays indexed [row][column]; a cell whose character sets no type keeps
     * its previous type, 0 in a new buffer.
     */
    public static class LevelBuffer {
		public int types[][];
		public int values[][];

		public LevelBuffer() {
			values = new int[8][7];
			types = new int[8][7];
		}

		// reads 56 cells (8 rows of 7); bytes outside '0'..'z' are skipped
		public void readLevel(DataInputStream in) {

			int p = 0;
			try {
				while (true) {
					// readByte ends the loop at the end of the stream, leaving unfilled cells as
					// they were. Bytes above 127 read as negative and are skipped.
					int b = in.readByte();

					// Accepted character p fills row p/7, column p%7. Example: 'j' (106) gives
					// type 8 and value 2, and 'F' (70) gives 22, which is stored as 20.
					if (b >= 48 && b <= 122) {
						if (b >= 104) {
							b = b - 104;
							types[p/7][p % 7] = 8;
							values[p / 7][p % 7] = b;
						} else if (b >= 75) {
							b = b - 75;
							types[p/7][p % 7] = 7;
							values[p / 7][p % 7] = b;
						} else {
							b = b - 48;
							
							if (b == 22)
								b = 20;
							else if (b ==21)
								b = 19;
							else if (b == 23)
								b = 29;
							else if (b == 24)
								b = 30;
							values[p / 7][p % 7] = b;
						}
						p++;
						if (p == 56)
							break;
					}
				}
			} catch (IOException e) {
			} // nothing

		}

		public void load(String data) {
			char[] chars = data.toCharArray();
			int p = 0;
			for (int i = 0; i < chars.length; i++) {
				// The cast keeps the char's low 8 bits.
				int b = (byte) chars[i];
				if (b >= 48 && b <= 122) {
					if (b >= 104) {
						b = b - 104;
						types[p / 7][p % 7] = 8;
						values[p / 7][p % 7] = b;
					} else if (b >= 75) {
						b = b - 75;
						types[p / 7][p % 7] = 7;
						values[p / 7][p % 7] = b;
					} else {
						b = b - 48;
						
						if (b == 22)
							b = 20;
						else if (b ==21)
							b = 19;
						else if (b == 23)
							b = 29;
						else if (b == 24)
							b = 30;
						values[p / 7][p % 7] = b;
					}
					p++;
					if (p == 56)
						break;
				}
			}
		}
	}

	private static int gemtrisLevelCount = 1000,sliderLevelCount =1000;

	public static LevelBuffer decode(GameContext ctx, int level, int mode) {

		// A negative level reads as level 0.
		int l = level;
		if (l < 0)
			l = 0;

		int stream = R.raw.gemtris_levels;

		if (mode==4)
			stream = R.raw.slider_levels;

		LevelBuffer buffer = null;
		try {

			InputStream in = ctx.activity.getResources().openRawResource(
					stream);
			if (in == null) {
				return null;
			}
			DataInputStream ds = new DataInputStream(in);

			// Each pass reads the next level into a fresh buffer; level 2 reads levels 0, 1 and 2
			// and returns the third.
			for (int at = 0; at <= l; at++) {
				buffer = new LevelBuffer();
				buffer.readLevel(ds);
			}

			ds.close();
		} catch (Exception e) {
		}
		// After an exception this is the last buffer created, possibly partly filled, or null if
		// the stream never opened.
		return buffer;
	}


	public static int levelCount(int mode) {
		if (mode==4)
		{
			return sliderLevelCount;
		}
		else
		{
			return gemtrisLevelCount;
		}

	}

	public void run() {
	}

	public static int[][] decode(int data[][]) {
		return data;
	}
}
