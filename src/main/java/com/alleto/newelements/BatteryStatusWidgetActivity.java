/*
 * Shows the battery level as an animated home-screen widget in two sizes. The provider starts
 * UpdateService on each update and stops it when no widget of either size remains. The service
 * registers a battery receiver on its first start. After that, every start advances a four-step
 * animation frame, redraws one shared 200x200 bitmap and pushes new views to both widget classes.
 * A start can come from the system or from the service's own polling thread once the receiver
 * reports a change.
 */
package com.alleto.newelements;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import game.Assets;

public abstract class BatteryStatusWidgetActivity extends AppWidgetProvider {

	/**
	 * Parsed from the legacy string form of the API level and used only to detect CUPCAKE and
	 * older devices.
	 */
	static final int sdkLevel = Integer.parseInt(Build.VERSION.SDK);
	
	/**
	 * Rows of Assets.imageIds, picked by levelToIndex; the array length of 7 sets how many level
	 * bands exist.
	 */
	private static final int levelIndices[] = new int[] {12, 4, 13, 11, 6, 14, 0};
		
	/**
	 * Each row lists columns of the chosen imageIds row, drawn in order on top of one another;
	 * rows 0-3 are used while discharging and rows 4-7 while charging.
	 */
	private static final int[][] frames = new int[][]
	{
		// Discharging
		{0, 1, 11,  7,  9},
		{0, 1, 11,  8,  9},
		{0, 1, 11,  7,  9},		
		{0, 1, 11,  8,  9},
		
		// Charging
		{0, 2,  3,  7,  9},
		{0, 1,  3,  7, 10},
		{0, 2,  3,  7,  9},
		{0, 1,  3,  7, 10},
	};
	
	private void stopServiceIfUnused(Context context) {
		// Both widget sizes are counted, so the service keeps running while any widget of either
		// size is placed.
		int widgetsLeft = countWidgets(context);
		if (widgetsLeft <= 0) {
			try { context.stopService(new Intent(context, UpdateService.class)); } 
			catch(Exception e) { Log.e("PSKUL", "", e); }
		}
	}
	
	private int countWidgets(Context context)
	{
		// If the lookup throws, the count so far is returned, which can be zero and then stops the
		// service.
		int widgetsLeft = 0;
		try {
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			int[] idsSmall = mgr.getAppWidgetIds(new ComponentName(context, BatteryStatusWidget1x1.class));
			widgetsLeft += idsSmall.length;
			int[] ids = mgr.getAppWidgetIds(new ComponentName(context, BatteryStatusWidget2x2.class));
			widgetsLeft += ids.length;
		} catch(Exception e) { }
		return widgetsLeft;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
		stopServiceIfUnused(context);
	}
	
	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		stopServiceIfUnused(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// On CUPCAKE and older, the delete broadcast is routed here by hand to onDeleted with its
		// single valid id; on newer releases the base class dispatches it.
		if ((sdkLevel <= Build.VERSION_CODES.CUPCAKE) && AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			super.onReceive(context, intent);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try {
			Intent startIntent = new Intent(context, UpdateService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From O on, the service must call startForeground soon after this; onStart does
				// so whenever it receives a non-null intent.
				context.startForegroundService(startIntent);
			} else {
				context.startService(startIntent);
			}
		} catch (Exception e) {}
	}
	
	private static int levelToIndex(int level, int numLevels)
	{
		// Returns the highest band t whose lower bound (int)(100/numLevels*t) the level exceeds,
		// or 0. With 7 bands the step is about 14.29. Level 50 fails against 85, 71 and 57, passes
		// 42, and gives 3; level 0 gives 0; any level above 85 gives 6.
		int res = 0;
		float step = 100.0f / numLevels;
		int t = numLevels;
		while (--t >= 0) {
			if (level > (int) (step * t)) {
				res = t;
				break;
			}
		}
		return res;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	public static class UpdateService extends Service {
		Thread updateThread;
		/**
		 * Cleared by onDestroy; the polling loop then ends after its current sleep.
		 */
		protected boolean running;
		private Bitmap bitmap;
		private Canvas canvas;
		/**
		 * Animation step 0-3. It advances on every onStart after the first and is offset by 4
		 * while charging.
		 */
		private int frameIndex = 0;
		BatteryReceiver batteryReceiver = null;

		private synchronized void initBitmap() {
			bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}

		private synchronized void startUpdateThread() {
			if (updateThread != null) return;
			running = true;
			updateThread = new Thread() {
				@Override
				public void run() {
					while (running) {
						try { Thread.sleep(2000); } catch (InterruptedException e1) {}
						// Polls every 2 seconds and redraws through onStart with a null intent,
						// which skips the foreground setup; onStart is synchronized on the
						// service, so this call never interleaves with a system start.
						if (batteryReceiver.hasChanged()) onStart(null, 0);
					}
				};
			};
			updateThread.start();
		}

		public RemoteViews buildRemoteViews(Context context, int size) {

			// No views are built until onStart has registered the battery receiver.
			if (batteryReceiver == null) return null;

			RemoteViews updateViews = null;
			if (size == 1) {
				updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
			} else {
				updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);		
			}

			try {
				int level = batteryReceiver.getLevel();
				int status = batteryReceiver.getStatus();

				boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
				float density = context.getResources().getDisplayMetrics().density;
				if (canvas == null) initBitmap();
				// Multiplying by transparent clears the bitmap, so the previous frame does not
				// show through.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);					
				int currentLevelIndex = levelToIndex(level, levelIndices.length);
				int frame = frameIndex + (charging ? 4 : 0);
				for (int i = 0; i < frames[frame].length; ++i) {
					Assets.getImage(Assets.imageIds[levelIndices[currentLevelIndex]][frames[frame][i]], context).drawCentered(canvas, 100.0f, 100.0f);
				}
				int maxLevel = batteryReceiver.getScale(); 
				// A scale of 0 or less falls back to 100; level 45 with scale 50 shows 90%.
				if (maxLevel <= 0) maxLevel = 100;
				String txt = (level * 100 / maxLevel) + "%";			
				updateViews.setTextViewText(R.id.textViewBatLevel, txt);
				updateViews.setImageViewBitmap(R.id.widgetimage, bitmap);
				if (charging) {
					// While charging, the text colour alternates with the parity of the frame.
					if (frame % 2 == 0) {
						updateViews.setTextColor(R.id.textViewBatLevel, 0xffffcbcd);
					} else {
						updateViews.setTextColor(R.id.textViewBatLevel, 0xfff45600);						
					}
				} else {
					updateViews.setTextColor(R.id.textViewBatLevel, Color.WHITE);
				}
			} catch(Exception e) {
				Log.e("PSKUL", "", e);
			}

			try {
				// Tapping the widget opens the app's launch activity; if this step fails, the
				// views are still returned, only without a click action.
				Intent i = context.getPackageManager() //
						.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
				PendingIntent pi = PendingIntent.getActivity(context, 0 /* no requestCode */, i, PendingIntent.FLAG_IMMUTABLE);
				updateViews.setOnClickPendingIntent(R.id.widget, pi);
			} catch (Exception e) {
				System.out.println(e);
			}
			return updateViews;
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			running = false;
			try { 
				if (batteryReceiver != null) {
					unregisterReceiver(batteryReceiver); 
				}
			} catch (Exception e) {
				Log.e("PSKUL", "", e); 
			}
		}

		@Override
		public synchronized void onStart(Intent intent, int startId) {
			if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Started with startForegroundService, so the service shows its notification at
				// once; else the system ends the app a few seconds later.
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.createNotificationChannel(new NotificationChannel("battery_widget", getString(R.string.widget_label), NotificationManager.IMPORTANCE_LOW));
				startForeground(2, new NotificationCompat.Builder(this, "battery_widget").setSmallIcon(R.drawable.ic_notification_small).setContentTitle(getString(R.string.widget_label)).build());
			}
			if (updateThread == null) {
				startUpdateThread();
			}
			// The first start only registers the receiver; drawing begins on later starts.
			if (batteryReceiver == null) {
				batteryReceiver = new BatteryReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(batteryReceiver, filter);
			} else {
				if (++frameIndex >= 4) frameIndex = 0;
				RemoteViews updateViews = buildRemoteViews(this, 1);
				if (updateViews != null) {
					try {
						ComponentName thisWidget = new ComponentName(this, BatteryStatusWidget1x1.class);
						AppWidgetManager manager = AppWidgetManager.getInstance(this);
						if (manager != null)
							manager.updateAppWidget(thisWidget, updateViews);
					} catch (Exception e) {
						Log.e("PSKUL", "", e);
					}
				}
				updateViews = buildRemoteViews(this, 2);
				if (updateViews != null) {
					try {
						ComponentName thisWidget = new ComponentName(this, BatteryStatusWidget2x2.class);
						AppWidgetManager manager = AppWidgetManager.getInstance(this);
						if (manager != null)
							manager.updateAppWidget(thisWidget, updateViews);
					} catch (Exception e) {
						Log.e("PSKUL", "", e);
					}
				}
			}
		}
	}
}
