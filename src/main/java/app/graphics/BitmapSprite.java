/*
 * Loads drawable resources or wraps existing bitmaps as sprites, optionally rescales them and cuts
 * away fully transparent borders, then draws them on a Canvas. Each variant places, rotates,
 * scales, mirrors or fades the sprite. Constructors decode through decodeBitmap, cache the
 * bitmap's size in width and height, and may call trimTransparent. trimTransparent stores the
 * removed left and top margins in offsetX and offsetY, and the draw methods add them back so the
 * visible pixels land where the untrimmed image would have been. One Matrix per instance and the
 * static Paints are reused on every draw call.
 */
package app.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapSprite 
{
	/**
	 * Size of the bitmap after any scaling but before trimming, because trimTransparent does not
	 * update these fields; centering math therefore uses the untrimmed size.
	 */
	private int width, height;
		
	/**
	 * Stays null if both decode attempts fail, so the constructor's next getWidth call throws a
	 * NullPointerException.
	 */
	public Bitmap bitmap;
	/**
	 * Reused by the matrix-based draw methods, each of which resets it with set(null) before
	 * building its transform.
	 */
	private Matrix matrix = new Matrix(); 
	
	// Padding
	int offsetX = 0;
	/**
	 * Like offsetX, this is set only by trimTransparent and stays 0 for sprites that were never
	 * trimmed.
	 */
	private int offsetY = 0;
	
	/**
	 * Shared by every sprite and used by most draw methods, with filtering, anti-aliasing and
	 * dithering on.
	 */
	public static Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	/**
	 * Shared by all sprites; each alpha draw sets its alpha first, so the value from the previous
	 * call never carries over into a draw.
	 */
	public static Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	public static Paint ditherPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	public static Paint filterPaint = new Paint(Paint.DITHER_FLAG);
	
	/**
	 * Scales both sides by aspect and truncates, so a 200x100 image with aspect 0.5 becomes
	 * 100x50; an aspect of exactly 1 skips the resample.
	 */
	public BitmapSprite(Context context, int Id, float aspect)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		// ARGB_8888 keeps a full alpha channel, which the transparent-pixel trimming and alpha
		// drawing rely on.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;	

		decodeBitmap(context.getResources(), Id, opts);
		
		if (aspect!=1)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			
			int scaledWidth = (int) (width*aspect);
			int scaledHeight = (int) (height*aspect);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		}
		
		width = bitmap.getWidth();
		height = bitmap.getHeight(); 
	}
	
	/**
	 * The width argument is the target width, so the factor is derived from it: a 300x80 image
	 * with a target of 150 gives aspect 0.5 and ends up 150x40. The parameter shadows the field,
	 * hence this.width.
	 */
	public BitmapSprite(float width, Context context, int Id)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;	

		decodeBitmap(context.getResources(), Id, opts);
		
		float aspect = width / bitmap.getWidth();		
		
		if (aspect!=1)
		{
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
			
			int scaledWidth = (int) (this.width*aspect);
			int scaledHeight = (int) (this.height*aspect);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		}
		
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();		
	}
	
	public void drawAt(Canvas canvas, float x, float y)
	{
		canvas.drawBitmap(bitmap, x+offsetX, y+offsetY, drawPaint);
	}
	
	public void drawCentered(Canvas canvas, float x, float y)
	{
		// The integer halves of getWidth and getHeight put (x, y) at the centre of the untrimmed
		// area, to within one pixel.
		canvas.drawBitmap(bitmap, x + offsetX - getWidth()/2, y+offsetY-getHeight()/2, drawPaint);
	}	
	
	public void drawBottomCentered(Canvas canvas, float x, float y)
	{
		// The bottom edge of the untrimmed area sits on y.
		canvas.drawBitmap(bitmap, x + offsetX - getWidth()/2, y+offsetY-height, drawPaint);
	}
	
	public void drawCenteredHorizontally(Canvas canvas, float x, float y)
	{
		canvas.drawBitmap(bitmap, x + offsetX - getWidth()/2, y+offsetY, drawPaint);
	}
	
	public void drawRightAligned(Canvas canvas, float x, float y)
	{
		// The right edge of the untrimmed area sits on x.
		canvas.drawBitmap(bitmap, x + offsetX - getWidth(), y+offsetY, drawPaint);
	}	
	
	/**
	 * Decodes with the default options when opts is null. The first attempt also catches
	 * OutOfMemoryError, but the retry catches only Exception, so an OutOfMemoryError on the second
	 * try propagates to the caller.
	 */
	private void decodeBitmap(Resources res, int resId, BitmapFactory.Options opts)
	{
		if (opts==null)
		{
			try
			{
				bitmap = BitmapFactory.decodeResource(res, resId);			
			}
			catch (Exception | OutOfMemoryError e)
			{
				bitmap = null;
			}
		}
		else
		{
			try
			{
				bitmap = BitmapFactory.decodeResource(res, resId, opts);			
			}
			catch (Exception | OutOfMemoryError e)
			{
				bitmap = null;
			}
		}
		
		if (bitmap==null)
		{
			// Requests a collection and pauses 100 ms so that memory freed by the failed first
			// attempt can be reclaimed before the single retry.
			System.gc();
			
			//Give Java some time to cleanup after itself
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e) {}
			
			//If decoding the bitmap failed, try one last time
			if (opts==null)
			{
				try
				{
					bitmap = BitmapFactory.decodeResource(res, resId);			
				}
				catch (Exception e)
				{
					bitmap = null;
				}
			}
			else
			{
				try
				{
					bitmap = BitmapFactory.decodeResource(res, resId, opts);			
				}
				catch (Exception e)
				{
					bitmap = null;
				}
			}		
		}
	}
	
	//If the image has empty space around it, trim it off
	private void trimTransparent()
	{
		// Scans inward from each edge for the first column or row that holds a pixel value other
		// than 0. An ARGB value of 0 is transparent black, so transparent pixels with nonzero
		// colour bits count as content. Example: a 10x10 image with content in columns 3–6 and
		// rows 2–8 gives left 3, right 6, top 2, bottom 8, which becomes a 4x7 bitmap with offsets
		// (3, 2). If every pixel is 0, the width passed to createBitmap is negative and it throws
		// IllegalArgumentException.
		int w = width;
		int h = height;
		int pixels[] = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		boolean found = false;
		int left = 0, right = width - 1, top = 0, bottom = height - 1;
	
		for (int x = 0; x < width; x++) 
		{
			found = false;
			for (int y = 0; y < height; y++) 
			{
				if (pixels[y * width + x] != 0) 
				{
					found = true;
					break;
				}
			}
			if (found) break;
			else left = x + 1;
		}
	
		// Walks from the last column, width-1, down to 0.
		for (int x = width; --x >= 0;) 
		{
			found = false;
			for (int y = 0; y < height; y++) 
			{
				if (pixels[y * width + x] != 0) 
				{
					found = true;
					break;
				}
			}
			if (found) break;
			else right = x - 1;
		}
	
		for (int y = 0; y < height; y++) 
		{
			found = false;
			for (int x = 0; x < width; x++) 
			{
				if (pixels[y * width + x] != 0) 
				{
					found = true;
					break;
				}
			}
			if (found) break;
			else top = y + 1;
		}
	
		for (int y = height; --y >= 0;) 
		{
			found = false;
			for (int x = 0; x < width; x++) 
			{
				if (pixels[y * width + x] != 0) 
				{
					found = true;
					break;
				}
			}
			if (found) break;
			else bottom = y - 1;
		}
	
		// The margins removed here are added back by every draw method so that the trimmed pixels
		// keep their original position.
		offsetX = left;
		offsetY = top;
		
		bitmap = Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
	}	
		
	public BitmapSprite(Bitmap bitmap, boolean trim)
	{
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		if (trim) trimTransparent();
	}
	
	public BitmapSprite(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}
	
	/**
	 * Scales by drawing into a new transparent bitmap, then always trims the transparent border.
	 * The source is drawn centred on the pivot, and scaling about that pivot by sx maps it exactly
	 * onto 0..scaledWidth. For example, 101 px wide at factor 0.5 truncates to 50, so sx is
	 * 50/101.
	 */
	public BitmapSprite(Context context, int Id, float scaleFactor, boolean scale)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;	

		decodeBitmap(context.getResources(), Id, opts);
		
		if (scale)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			
			int scaledWidth = (int) (width*scaleFactor);
			int scaledHeight = (int) (height*scaleFactor);
			
			Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth , scaledHeight, Bitmap.Config.ARGB_8888);
			
			//What is the ratio of the new size to the old size
			float sx = scaledWidth / (float)width;
			float sy = scaledHeight / (float)height;
			
			float px = scaledWidth / 2.0f;
			float py = scaledHeight / 2.0f;
			
			Matrix matrix = new Matrix();
			matrix.setScale(sx, sy, px, py);
			
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			canvas.setMatrix(matrix);
			
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, px-(bitmap.getWidth()/2), py-(bitmap.getHeight()/2), paint);
			
			bitmap = scaledBitmap;	
		}
		
		width = bitmap.getWidth();
		height = bitmap.getHeight();		
		
		//Automatically remove transparent areas
		trimTransparent();
	}	
	
	/**
	 * Same scaling path as the four-argument constructor, but trimming happens only when trim is
	 * true.
	 */
	public BitmapSprite(Context context, int Id, float scaleFactor, boolean scale, boolean trim)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;	

		decodeBitmap(context.getResources(), Id, opts);
		
		if (scale)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			
			int scaledWidth = (int) (width*scaleFactor);
			int scaledHeight = (int) (height*scaleFactor);
			
			Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth , scaledHeight, Bitmap.Config.ARGB_8888);
			
			//What is the ratio of the new size to the old size
			float sx = scaledWidth / (float)width;
			float sy = scaledHeight / (float)height;
			
			float px = scaledWidth / 2.0f;
			float py = scaledHeight / 2.0f;
			
			Matrix matrix = new Matrix();
			matrix.setScale(sx, sy, px, py);
			
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			canvas.setMatrix(matrix);
			
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, px-(bitmap.getWidth()/2), py-(bitmap.getHeight()/2), paint);
			
			bitmap = scaledBitmap;	
		}
		
		width = bitmap.getWidth();
		height = bitmap.getHeight();		
		
		if (trim) trimTransparent();
	}	
	
	public int getTopCenterPixel()
	{
		// Returns the ARGB colour of the middle pixel in the top row of the current bitmap, which
		// is the trimmed one if trimming ran.
		return bitmap.getPixel(bitmap.getWidth()/2, 0);
	}
	
	//Load the resource whose value is the largest one not above the given value
	public static BitmapSprite loadClosest(Context context, int width, int [] widths, int resources[])
	{
		// The current pick is replaced whenever a candidate fits and is either larger than the
		// pick or the pick itself is above width. Example: widths {480, 720, 1080} with width 800
		// gives index 1. If no entry fits, index 0 is used even though it is larger. The chosen
		// resource is loaded unscaled but trimmed.
		int pick = 0;

		//Pick the largest value that is not above width
		for (int i = 0; i < widths.length; i++)
		{
			if (widths[i] <= width)
				if (widths[i] > widths[pick] || widths[pick] > width)
					pick = i;
		}

		return new BitmapSprite(context, resources[pick], 1, false);
	}	

	public int getHeight() 
	{
		return height;
	}

	public int getWidth() 
	{
		return width;
	}
	
	/**
	 * rotation is in degrees and turns the bitmap about its own top-left corner, which is then
	 * moved to (x, y) plus the padding.
	 */
	public void drawRotated(Canvas canvas, float x, float y, int rotation)
	{
		matrix.set(null);
		matrix.postRotate(rotation);
		matrix.postTranslate(x+offsetX, y+offsetY);
		canvas.drawBitmap(bitmap, matrix, drawPaint);		
	}
	
	public void drawWithAlpha(Canvas canvas, float x, float y, int alpha)
	{
		alphaPaint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, x+offsetX, y+offsetY, alphaPaint);
	}
	
	/**
	 * rotation is in radians, converted to degrees with 3.1415 as pi. Translating by minus half
	 * the size, rotating, and translating back turns the bitmap about its own centre before it is
	 * positioned like drawCentered.
	 */
	public void drawRotatedCentered(Canvas canvas, float x, float y, float rotation)
	{
		matrix.set(null);
		matrix.postTranslate(-bitmap.getWidth()/2, -bitmap.getHeight()/2);
		matrix.postRotate(rotation * 180.0f / 3.1415f);
		matrix.postTranslate(bitmap.getWidth()/2, bitmap.getHeight()/2);
		matrix.postTranslate(x+offsetX-getWidth()/2, y+offsetY-getHeight()/2);
		canvas.drawBitmap(bitmap, matrix, drawPaint);		
	}
	
	/**
	 * Adds a uniform scale after the rotation about the centre, and scales the padding and
	 * untrimmed size as well, so (x, y) stays the centre of the scaled untrimmed area.
	 */
	public void drawTransformed(Canvas canvas, float x, float y, float rotation, float scale)
	{
		matrix.set(null);
		matrix.postTranslate(-bitmap.getWidth()/2, -bitmap.getHeight()/2);
		matrix.postRotate(rotation * 180.0f / 3.1415f);
		matrix.postTranslate(bitmap.getWidth()/2, bitmap.getHeight()/2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(x+offsetX*scale-getWidth()*scale/2, y+offsetY*scale-getHeight()*scale/2);
		canvas.drawBitmap(bitmap, matrix, drawPaint);		
	}	
	
	/**
	 * Combines drawTransformed's transform with the alpha set on the shared alphaPaint.
	 */
	public void drawScaledRotatedAlpha(Canvas canvas, float x, float y, float rotation, float scale, int alpha)
	{
		alphaPaint.setAlpha(alpha);
		matrix.set(null);
		matrix.postTranslate(-bitmap.getWidth()/2, -bitmap.getHeight()/2);
		matrix.postRotate(rotation * 180.0f / 3.1415f);
		matrix.postTranslate(bitmap.getWidth()/2, bitmap.getHeight()/2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(x+offsetX*scale-getWidth()*scale/2, y+offsetY*scale-getHeight()*scale/2);
		canvas.drawBitmap(bitmap, matrix, alphaPaint);		
	}	
	
	public void drawCenteredAlpha(Canvas canvas, float x, float y, int alpha)
	{
		alphaPaint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, x + offsetX - getWidth()/2, y+offsetY-getHeight()/2, alphaPaint);
	}	
	
	/**
	 * The pulse amplitude grows from 0 to 0.07 over the first 50 ticks. Sine and cosine swing the
	 * two axes a quarter cycle apart with a period of cycle ticks. Example: clock 25 and cycle 100
	 * give delta 0.035 and angle pi/2, so scaleX is 1.035 and scaleY is 1.0. The translation keeps
	 * the scaled image centred on (x, y).
	 */
	public void drawPulsing(Canvas canvas, int x, int y, int clock, int cycle)
	{
		//Starts off at one then gets bigger
		//Adjust this to tune the maximum amount of pulsing done
		float d = 0.07f;
		
		//if time is under 50 it scales up from 0, otherwise it is 1
		float pulse = clock < 50 ? (clock/50.0f) : 1;
		
		float delta = pulse*d;
		
		double angle = clock * 2.0 * Math.PI / cycle;
		
		float scaleX = (float) (1 + delta * Math.sin(angle));
		float scaleY = (float) (1 + delta * Math.cos(angle));
		
		matrix.set(null);
		matrix.postScale(scaleX, scaleY);
		matrix.postTranslate(x+offsetX-scaleX*getWidth()/2, y+offsetY-scaleY*getHeight()/2);
		
		canvas.drawBitmap(bitmap, matrix, drawPaint);
	}
	
	public void drawFlipped(Canvas canvas, float x, float y)
	{
		// Scaling by -1 on x maps the bitmap onto negative x, so the translation adds width back.
		// offsetX is subtracted because the horizontal padding is mirrored too. Horizontally the
		// image is centred on x, but vertically it is positioned as a centred image.
		matrix.set(null);
		matrix.postScale(-1, 1);
		matrix.postTranslate(x+getWidth()/2-offsetX, y+offsetY-getHeight()/2);
		canvas.drawBitmap(bitmap, matrix, drawPaint);	
	}	
	
	public void drawScaled(Canvas canvas, float x, float y, float scale)
	{
		matrix.set(null);
		matrix.postScale(scale, scale);
		matrix.postTranslate(x+offsetX*scale-getWidth()*scale/2, y+offsetY*scale-getHeight()*scale/2);
		canvas.drawBitmap(bitmap, matrix, drawPaint);	
	}	
	
	public void drawMirrored(Canvas canvas, float x, float y)
	{
		// Same flip as drawFlipped, but the untrimmed area's top-left is anchored at (x, y)
		// instead of its centre.
		matrix.set(null);
		matrix.postScale(-1, 1);
		matrix.postTranslate(x+getWidth()-offsetX, y+offsetY);
		canvas.drawBitmap(bitmap, matrix, drawPaint);	
	}	
	
	/**
	 * A null paint draws without filtering or dithering. The scale pivots on the top-left corner,
	 * and the padding is added unscaled.
	 */
	public void drawScaledUnpainted(Canvas canvas, float x, float y, float scale)
	{
		matrix.set(null);
		matrix.postScale(scale, scale);
		matrix.postTranslate(x+offsetX, y+offsetY);
		canvas.drawBitmap(bitmap, matrix, null);	
	}	
	
	public static BitmapSprite crop(Context context, BitmapSprite inputSprite, int left, int right, float scale)
	{
		Bitmap inputBitmap = inputSprite.bitmap;
		// Takes columns left through right-1 at full height from the source sprite's current
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(inputBitmap, left, 0, right-left, inputBitmap.getHeight());

		if (scale!=1)
		{
			int width = (int) (bitmap.getWidth()*scale);
			// Each side is clamped to at least 1 px, because createBitmap rejects zero sizes; for
			// example, a 30 px slice at scale 0.02 truncates to 0 and becomes 1.
			if (width<=0) width=1;
			int height = (int) (bitmap.getHeight()*scale);
			if (height<=0) height=1;
			
			Bitmap scaledBitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
			
			//What is the ratio of the new size to the old size
			float sx = width / (float)bitmap.getWidth();
			float sy = height / (float)bitmap.getHeight();
			
			float px = width / 2.0f;
			float py = height / 2.0f;
			
			Matrix matrix = new Matrix();
			matrix.setScale(sx, sy, px, py);
			
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			canvas.setMatrix(matrix);
			
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, px-(bitmap.getWidth()/2), py-(bitmap.getHeight()/2), paint);
			
			bitmap = scaledBitmap;		
		}
		
		// The result is wrapped without trimming, so its offsets are 0.
		return new BitmapSprite(bitmap);
	}	
}
