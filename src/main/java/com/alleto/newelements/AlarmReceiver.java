/*
 * Handles an alarm broadcast by asking SpecialLevelLoader whether a special session should begin
 * and, if so, starting one with this receiver as its ResultListener. When a result message
 * arrives, onResult posts a notification that reopens MainActivity and then cancels the alarm. The
 * receive context is kept in a field because onResult has no context of its own, so onReceive must
 * run before any result arrives.
 */
package com.alleto.newelements;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import game.ResultListener;

public class AlarmReceiver extends BroadcastReceiver implements ResultListener {

	/**
	 * Set by onReceive and read by onResult and showNotification; null until a broadcast has been
	 * received.
	 */
	private Context context;

	private void showNotification(Context context, long id, String msg) {
		String ticker = this.context.getString(R.string.new_special_level);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("NEWELEMENTS_NOTIFICATION", "FROM_NOTIFICATION");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The time-based data URI makes each notification intent distinct, because PendingIntent
		// matching compares data, so a fresh PendingIntent is created instead of an earlier one
		// being reused.
		Uri data = Uri.parse("content://"+id);
		notificationIntent.setData(data);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) nm.createNotificationChannel(new NotificationChannel("notify_001", "Splash 'n' Boom news", NotificationManager.IMPORTANCE_DEFAULT));

		Notification notification = new NotificationCompat.Builder(context, "notify_001") //
				.setWhen(id) //
				.setContentText(msg) //
				.setContentTitle(ticker) //
				.setSmallIcon(getSmallIconRes()) //
				.setAutoCancel(true) //
				.setTicker(ticker) //
				.setLargeIcon(largeIcon) //
				.setDefaults(NotificationCompat.DEFAULT_LIGHTS) //
				.setContentIntent(contentIntent) //
				.build();

		// The fixed id 1 means each new message replaces the notification still showing.
		nm.notify(1, notification);
	}

	@Override
	public void onResult(String msg) {
		// Separate try blocks let the alarm be cancelled even when posting the notification fails.
		try {
			showNotification(context, Calendar.getInstance().getTimeInMillis(), msg);
		} catch (Exception e) {}
		try {
			cancelAlarm(context);
		} catch (Exception e) {}
	}

	public void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// This cancels an alarm only if it matches the registered one: same receiver component and
		// request code 0. The flags take no part in matching.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.cancel(pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		SpecialLevelLoader specialLevelLoader = new SpecialLevelLoader(context, this, "r");

		if (specialLevelLoader.shouldStartSpecial()) {
			specialLevelLoader.startSession(false, 24);
		}

	}

	private int getSmallIconRes() {
		return R.drawable.ic_notification_small;
	}

}
