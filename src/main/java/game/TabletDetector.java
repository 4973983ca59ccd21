/*
 * Classifies the device screen from its physical diagonal in inches and Android's screen-layout
 * size. The constructor uses both values to set the drawing scale and the tablet flag.
 * isTabletMode lets a saved preference written by setTablet override the automatic choice.
 */
package game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class TabletDetector 
{
    private Context context;
    private SharedPreferences prefs;
    private double diagonalInches = 0;
    private float scale;
	public boolean tablet = false;

    public TabletDetector(Activity activity)
    {
    	context = activity;
        prefs = activity.getSharedPreferences("orientationdat", Context.MODE_PRIVATE);
        scale = 1;
        
        try
        {
        	diagonalInches = computeDiagonal(activity);
        }
        catch (Exception e)
        {
        }
        
        // Large layouts over 8 inches get scale 1.5. Large layouts of 8 inches or less, including
        // a diagonal left at 0 after a failed measurement, get 1.3 and set tablet.
        if (usesLargeLayout())
        {
        	if (diagonalInches > 8)
        	{
        		scale = 1.5f;
        	}
        	else
        	{
        		scale = 1.3f;
        		tablet = true;
        	}
        }
    }
    
    /**
     * Divides pixel sizes by dpi to get inches, then applies Pythagoras. For example, 1200 by 1920
     * at 240 dpi gives 5 and 8 inches, so sqrt(25 + 64) is about 9.43.
     */
    private double computeDiagonal(Activity activity)
    {
	    Display display = activity.getWindowManager().getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);

	    int widthPixels = metrics.widthPixels;
	    int heightPixels = metrics.heightPixels;
	 
	    // includes window decorations (statusbar bar/menu bar)
	    try
	    {
			Point realSize = new Point();
			// getRealSize is called by reflection so that the status and navigation bars are
			// counted. If the call fails, the smaller metrics sizes are kept.
			Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
	        widthPixels = realSize.x;
	        heightPixels = realSize.y;
	    }
	    catch (Exception ignored) 
	    {
	    }
	    
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    double x = Math.pow(widthPixels/dm.xdpi,2);
	    double y = Math.pow(heightPixels/dm.ydpi,2);
	    return Math.sqrt(x+y);
    }
    
    private void saveInt(String which, int v)
	{
        SharedPreferences.Editor ed;   
        ed = prefs.edit();                   
        ed.putInt(which, v);           
        ed.apply();
	}
    
    /**
     * A saved value of 2 forces tablet mode and 1 forces phone mode. Any other value, including
     * the default of 0, falls back to a diagonal over 8 inches plus a large screen layout.
     */
    public boolean isTabletMode()
    {
    	int setting = loadInt("tablet");
    	
    	if  (setting == 2)
    	{
    		return true;
    	}
    	if  (setting == 1)
    	{
    		return false;
    	}
    	
    	if (diagonalInches <= 8.0)
    	{
    		// Use phone mode
    		return false;
    	}
    	    
    	return isLargeScreen(context);
    }
    
    private int loadInt(String which) 
	{
        return prefs.getInt(which, 0);
	}
    
    public float getScale()
    {
    	return scale;
    }
    
    public boolean usesLargeLayout()
    {
        return isLargeScreen(context);
    }

    public boolean isLargeScreen(Context context) 
    {
    	// Masks out the size bits, so both large and extra-large layouts pass.
    	int screenLayoutSize = context.getResources().getConfiguration().screenLayout 
		                & Configuration.SCREENLAYOUT_SIZE_MASK; 
        return screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }    
    
    public void setTablet(boolean useTablet)
    {
    	// apply writes the preference in the background. The value is read back by isTabletMode.
    	saveInt("tablet", (useTablet) ? 2 : 1);
    }
}
