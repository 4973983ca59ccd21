/*
 * Shows a farewell screen and then closes the activity. The constructor hides the banner ad and
 * any toast, and drawContent centers two icons with three lines of text around them, raising the
 * text alpha by 2 each frame. onTick posts finish to the activity handler once, after 900 ms or
 * after Back, and taps do nothing.
 */
package game;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.R;

public class ThanksScreen extends GameLogic
{
	/**
	 * Set when finish is posted, so it is posted only once.
	 */
	boolean finishing = false;
    private int alpha;
    /**
     * Set by onBackPressed so the screen can end before the 900 ms wait is over.
     */
    boolean backPressed = false;
	

	public ThanksScreen(GameContext state)
	{
		super(state);
        // Errors while hiding the banner are ignored, so the screen still opens.
        try
        {
                if (this.state.activity.bannerAd != null)
                		this.state.activity.bannerAd.hide();
        } 
        catch (Exception e)
        {
        	
        }
        state.activity.hideToast();
	}

	@Override
	public void drawContent(Canvas canvas)
	{
        if (state.background.draw(canvas, state, 0, false))
            return;

        
		int centerX = Assets.screenWidth / 2;
		int centerY = Assets.screenHeight / 2;
		BitmapSprite messageIcon = state.screen.sprites[13];
		int messageIconHeight = messageIcon.getHeight();
		messageIcon.drawCentered(canvas, centerX, centerY);
		BitmapSprite smileIcon = state.screen.sprites[5];
		smileIcon.drawCentered(canvas, centerX, centerY);
		if (this.state.screen.textFont != null)
		{
			this.state.screen.textFont.drawCenteredText(canvas, centerX, centerY - messageIconHeight / 2 - this.state.screen.textFont.size * 14 / 10, this.state.activity.getString(R.string.have_a_nice_day), alpha);
			this.state.screen.textFont.drawCenteredText(canvas, centerX, centerY + messageIconHeight / 2 + this.state.screen.textFont.size * 14 / 10, this.state.activity.getString(R.string.and_see_you_soon), alpha);
			this.state.screen.textFont.drawCenteredText(canvas, centerX, centerY + messageIconHeight / 2 + this.state.screen.textFont.size * 14 / 10 + this.state.screen.textFont.size * 19 / 10, this.state.activity.getString(R.string.and_tommorow), alpha);
			// Alpha starts at 0, so the text fades in as frames are drawn.
			alpha += 2;
		}
		this.state.background.drawOverlay(canvas, this.state, 0, false);
	}

	/**
	 * No transition happens here; the screen ends by finishing the activity.
	 */
	@Override
	public void update()
	{

	}
	
    @Override
    public void onTick()
    {
		if ( (super.elapsedMillis() > 900 || backPressed) && !finishing)
		{
			finishing = true;
	        this.state.activity.handler.post(new Runnable()
	        {
	                @Override
	                public void run()
	                {
	            		// Posted so that finish runs on the handler's thread.
	            		finishActivity();
	                }
	        });
		}
		super.onTick();
    }
	
	private void finishActivity()
	{
		this.state.activity.finish();
	}

	@Override
	public boolean onHit(int x, int y)
	{
		// Taps are ignored.
		return false;
	}

    @Override
    public boolean onBackPressed()
    {
        backPressed = true;
        return true;
    }

}
