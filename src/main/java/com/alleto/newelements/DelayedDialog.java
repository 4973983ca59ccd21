/*
 * Shows a one-off dialog with an image, HTML text and two buttons after a delay. The constructor
 * schedules showDialog on the given Handler, and each button dismisses the dialog before reporting
 * to an optional DialogListener.
 */
package com.alleto.newelements;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class DelayedDialog
{
	/**
	 * Only schedules the work: time is the delay in milliseconds given to postDelayed. Any
	 * exception thrown while building or showing the dialog is caught, and then no dialog appears.
	 */
	public DelayedDialog(final Context context, Handler handler, final int resource, final String text, final DialogListener listener, int time)
	{
		  handler.postDelayed(new Runnable() 
		  {
	          public void run() 
	          	{	  
	        	  try
	        	  {
	        		  showDialog(context,resource,text,listener);
	        	  }
	        	  catch(Exception e)
	        	  {	
	        		  
	        	  }
	          }
		  },time); 
	}
	

	protected void showDialog(Context context, int resource, final String text, final DialogListener listener) 
	{
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// Back can close the dialog without calling either listener method, because only the two
		// buttons reach the listener.
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_layout);
		
		ImageView image = dialog.findViewById(R.id.dialogImageView);
		image.setImageResource(resource);
		
		dialog.findViewById(R.id.imageButtonCancel).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				dialog.dismiss();
				if (listener != null) listener.onCancel();
			}
		});
		
		dialog.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				dialog.dismiss();
				if (listener != null) listener.onOk();
			}
		});
		
		TextView textView = dialog.findViewById(R.id.dialogTextView);
		
		// The text is parsed as HTML. If the layout has no text view, or parsing throws, the
		// dialog still shows without this text.
		if (textView != null)
			try
			{
				textView.setText(Html.fromHtml(text));
			}
			catch (Exception e)
			{
			}
			
		dialog.show();
	}


	public interface DialogListener
	{
		public void onOk();
		public void onCancel();
	}
}
