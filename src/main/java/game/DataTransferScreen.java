/*
 * Shows an about-style screen with a title, the app name and version, a logo and three buttons,
 * and starts a cloud export or import of game data from it. The constructor works out the vertical
 * layout once, and drawContent uses it every frame. While no hit areas exist, drawContent also
 * registers the touch targets whose indexes onHit switches on. Export and import each open a
 * dialog posted to the activity handler, and only its OK button creates a CloudSync with this
 * screen as listener, which reports back through onError and onDone. Subclasses supply update,
 * which is reached through onBackPressed and through taps that match no target.
 */
package game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.graphics.BitmapSprite;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.R;

import text.TextRenderer;

public abstract class DataTransferScreen extends GameLogic implements CloudSync.Listener
{
    /**
     * Header label; its text height sets where the rest of the layout starts.
     */
    private TextRenderer.Listener titleLabel; 
    private BitmapSprite logo;
    /**
     * Vertical unit set in the constructor as one fiftieth of the height left for gaps, so the
     * gaps stretch with the screen.
     */
    private float scale;
    private float headerBottom;
    /**
     * Tops of the logo and of the button rows in pixels, fixed at construction.
     */
    private int logoY;
    private float buttonY;
    
    public DataTransferScreen(GameContext state)
    {
        super(state);
        titleLabel = state.screen.headerFont.createLabel(state.activity,R.string.napis_about);
        logo = Assets.loadSprite(2, this.state.activity, this.state.activity.screenInfo.getScale());
        // Space below the header label. Subtracting the logo, two text units and two button
        // spacings leaves the height that the gaps share.
        int top = Assets.screenHeight - Assets.topMargin - this.titleLabel.getTextHeight();
    	int height = top - logo.getHeight() - this.state.screen.unitSize * 2 - state.screen.spacing * 2;
    	// In landscape, name and version share one line and the buttons share one row, so a unit
    	// and a spacing go back to the gaps.
    	if (state.landscape)
    		height = height + this.state.screen.spacing + this.state.screen.unitSize;
        // Example: 500 pixels left gives scale 10. With a 60-pixel title, headerBottom is 260, and
        // with a 40-pixel unit the portrait logo sits at 260 + 80 + 100 = 440.
        scale = height / 50f;
        this.headerBottom = this.titleLabel.getTextHeight() + 20f * scale;
    	logoY = (int)(headerBottom + this.state.screen.unitSize * 2f + scale * 10f);
        if (state.landscape)
        	logoY = logoY - this.state.screen.unitSize;
        // Buttons start 10 scale units below the logo; with a 200-pixel logo in the example above,
        // that is 740.
        this.buttonY = logoY + this.logo.getHeight() + scale * 10f;
    }
    
    private void exportData()
    {
        // A new CloudSync is made for each request and reports to this screen. An exception thrown
        // while starting shows the connection-problem toast, because onError treats status 0 like
        // any unlisted status.
        CloudSync sync = new CloudSync(this);
        try 
        {
			sync.startExport(this.state);
		} catch (Exception e) 
		{
			onError(0);
		}
    }

    private void importData(String code)
    {
    	// Same path as exportData, but passes the code typed in the import dialog.
    	CloudSync sync = new CloudSync(this);
	    try 
	    {
			sync.startImport(this.state, code);
		} catch (Exception e) 
		{
			e.printStackTrace();
			onError(0);
		}
    }

	@Override
	public void drawContent(Canvas canvas)
	{
		// Hit areas are added only while the element has none, so later frames reuse the ones
		// registered first. The same flag is passed to drawButton and the HUD.
		boolean active = !this.state.currentElement.hasHitAreas();
        // When the background draw returns true, nothing else is drawn this frame.
        if (this.state.background.draw(canvas, this.state, 0, false))
            return;
        
        titleLabel.drawCentered(canvas, Assets.screenWidth / 2, (int)(scale * 10f));

		// If the package lookup fails, the version stays empty and the screen still draws.
		String versionName = "";
		try
		{
			PackageManager pm = state.activity.getPackageManager();
	        PackageInfo pInfo = pm.getPackageInfo(state.activity.getPackageName(), 0);
			versionName = pInfo.versionName;
		} 
		catch (Exception e)
		{
			
		}
        if (state.landscape)
        {
        	// Landscape puts name and version on one line under the header.
        	if (!Assets.proVersion)
        		state.screen.drawCenteredText(canvas, Assets.screenWidth / 2, headerBottom + state.screen.unitSize, state.activity.getResources().getText(R.string.app_name).toString() + " " + versionName, false);
        	else
        		state.screen.drawCenteredText(canvas, Assets.screenWidth / 2, headerBottom + state.screen.unitSize, state.activity.getResources().getText(R.string.app_name_pro).toString() + " "+ versionName, false);
        }
        else
        {
        	// Portrait puts the name on one line and the version one unit lower, which is why the
        	// logo sits a unit lower than in landscape.
        	if (!Assets.proVersion)
        		state.screen.drawCenteredText(canvas, Assets.screenWidth / 2, headerBottom + state.screen.unitSize, state.activity.getResources().getText(R.string.app_name).toString(), false);
        	else
        		state.screen.drawCenteredText(canvas, Assets.screenWidth / 2, headerBottom + state.screen.unitSize, state.activity.getResources().getText(R.string.app_name_pro).toString(), false);
        	state.screen.drawCenteredText(canvas, Assets.screenWidth / 2, headerBottom + state.screen.unitSize * 2, versionName, false);
        }
        
        
		logo.drawCenteredHorizontally(canvas,Assets.screenWidth / 2, logoY);
		
		int logoWidth = logo.getWidth(); 
		int logoHeight = logo.getHeight();
        // The logo's box, centered horizontally at logoY, becomes a touch target.
        if (active)
        	state.currentElement.addHitArea(Assets.screenWidth / 2 - logoWidth / 2, logoY , Assets.screenWidth / 2 + logoWidth / 2, logoY + logoHeight);
        
        
        // Each button compares the touched index with its own, 1 to 3 as in onHit, so only the
        // pressed button is drawn highlighted.
        int buttonRowY = (int)(buttonY + state.screen.spacing / 2);
        if (this.state.landscape)
        {
        	// Landscape uses one row: apps in the middle, export one slot width to the left and
        	// import one to the right.
        	int centerX = Assets.screenWidth / 2;
        	String label = ResourceUtils.getString(this.state.activity, R.string.button_our_apps);
        	state.screen.drawButton(canvas, centerX, buttonRowY, active, label, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1 );
        	 centerX = Assets.screenWidth / 2 - this.slotWidth;
        	 label = ResourceUtils.getString(this.state.activity, R.string.button_export);
        	 state.screen.drawButton(canvas, centerX, buttonRowY, active, label, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 2 );
        	 centerX = Assets.screenWidth / 2 + this.slotWidth;
        	 label = ResourceUtils.getString(this.state.activity, R.string.button_import);
        	 state.screen.drawButton(canvas, centerX, buttonRowY, active, label, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 3 );	
        }
        else
        {
        	int centerX = Assets.screenWidth / 2;
        	String label = ResourceUtils.getString(this.state.activity, R.string.button_our_apps);
        	state.screen.drawButton(canvas, centerX, buttonRowY, active, label, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1 );

            // When not landscape, export and import go on a second row below the apps button.
            buttonRowY += this.state.screen.spacing;
            centerX = this.slotLeft;
        	label = ResourceUtils.getString(this.state.activity, R.string.button_export);
        	state.screen.drawButton(canvas, centerX, buttonRowY, active, label, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 2 );

        	centerX = this.slotRight;
        	label = ResourceUtils.getString(this.state.activity, R.string.button_import);
        	state.screen.drawButton(canvas, centerX, buttonRowY, active, label, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 3 );
        }
        // Overlay, HUD and home button are drawn last, so they sit above the content.
        this.state.background.drawOverlay(canvas, this.state, 0, false);
        this.state.screen.drawHud(canvas, active, this.state.screen.footerHighlighted);
        this.state.screen.drawHomeButton(canvas, active);
	}


	@Override
	public boolean onHit(int x, int y)
    {
        // Every branch returns true, so each tap is consumed, including one that falls to the
        // default.
        int id = hitTest(x, y);
        switch(id)
        {
        case 0:
    		this.state.activity.openSettings();
            break;
        case 1:
        	this.state.activity.showOurGamesDialog();
         	break;
        case 2:
        	showExportDialog();
         	break;
        case 3:
        	showImportDialog();
         	break;
        case 4:
        	toggleSoundSilent();
        	break;
        case 5:
        	openGameSelect();
        	break;
        default:
        	// Any other touch requests an update, as the Back key does.
        	onBackPressed();
        	break;
        }
        return true;
    }



	@Override
	public void onError(int status)
	{
		// Status 1 means a wrong code and 2 an operation already running. Every other value,
		// including the 0 used by exportData and importData, shows the connection-problem message.
		if (status == 1)
			this.state.activity.showToastRes(R.string.export_wrong_code);
		else if (status == 2)
			this.state.activity.showToastRes(R.string.operation_in_progrss);
		else
			this.state.activity.showToastRes(R.string.connectionProblem);
	}

	@Override
    public void onTick()
    {
            super.onTick();
            this.state.background.release();
            super.resetPlayback();
    }

	private void showExportDialog()
	{
		// The dialog is built in a Runnable posted to the activity handler, so it is created on
		// that handler's thread, not the caller's.
		this.state.activity.handler.post(new Runnable()
		{
			@Override
			public void run()
			{		
		        AlertDialog.Builder builder = new AlertDialog.Builder(state.activity);
		        // The message shows the transfer code, the first table's seed, beside the export notice.
		        builder.setMessage(state.activity.getString(R.string.export_data_info) + " " +  state.levels[0].seed)
		               .setTitle(R.string.export_data_title);
		        builder.setIcon(R.drawable.ic_launcher);
		        // Export starts only on OK; cancel just closes the dialog.
		        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		        {
		               @Override
		               public void onClick(DialogInterface dialog, int id) 
		               {
		            	   exportData();
		               }
		        });
		        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		        {
		               @Override
		               public void onClick(DialogInterface dialog, int id) 
		               {
		               }
		        });
		        AlertDialog dialog = builder.create();
		        dialog.show();
			}
		});
	}



    @Override
    public boolean handleTouchDown(int x, int y, TouchEvent event)
    {
            // Touch-downs are not consumed here.
            return false;
    }

    public void showImportDialog()
    {
		this.state.activity.handler.post(new Runnable()
		{
			@Override
			public void run()
			{		
				AlertDialog.Builder builder_msg = new AlertDialog.Builder(state.activity);
				// Not cancelable, so only OK or cancel closes it.
				builder_msg.setCancelable(false);
				LayoutInflater inflater = state.activity.getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.importdata, null);
				final EditText input = dialogView.findViewById(R.id.editTextRandomNumber);
		        // The field is cleared first, so only the prefill below can appear in it.
		        input.setText("");        
		        // After an earlier import the field is filled with the transfer code, the first
		        // table's seed.
		        if (state.prefs.getBoolean("DATA_IMPORTED"))
		        	input.append(""+state.levels[0].seed);
		        builder_msg.setView(dialogView);
		        builder_msg.setTitle(R.string.export_import_title);
		        builder_msg.setIcon(R.drawable.ic_launcher);
		        builder_msg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	// Surrounding spaces are trimmed, so " 1234 " becomes "1234". An empty
		            	// result closes the dialog without importing.
		            	String code = input.getText().toString().trim();
		            	if (code == null || code.length() <= 0)
		            		return;   	            	   
		            	importData(code);
		            }
		        });
		        builder_msg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		        {
		               @Override
		               public void onClick(DialogInterface dialog, int id) 
		               {
		               }
		        });
		        AlertDialog dialog = builder_msg.create();
		        dialog.show();
			}
		});
	}

	@Override
	public void onDone() 
	{
		// CloudSync success callback.
		state.activity.showToastRes(R.string.export_finished);
	}

    @Override
    public boolean onBackPressed()
    {
           // Hands control to update, which subclasses implement.
           requestUpdate();
           return true;
    }
}
