package com.galmeria.games.fishrescue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The comeback notification. addNotification schedules an alarm that reaches this receiver after
 * the process has exited; onReceive then posts the notification with its own context.
 */
public class PushService extends BroadcastReceiver {

	/**
	 * One channel id for every comeback notification; creating a channel that already exists with
	 * it changes nothing.
	 */
	static final String CHANNEL_ID = "fishrescue";

	/** Removes the game's notifications already shown and the alarm still pending. */
	public static void cleanAllNotification()
	{
		// The cancel below matches the alarm set by addNotification even though this intent has no
		// extras, because PendingIntent matching ignores extras.
		Context context = Fishrescue.s_instance;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context, new Intent(context, PushService.class)));
	}

	/** Shows the notification with that title and text after delay milliseconds. */
	public static void addNotification(int delay, String tag, String title, String text)
	{
		// The delay is in milliseconds of wall-clock time; a 480 s wait is 480000.
		Context context = Fishrescue.s_instance;
		Intent intent = new Intent(context, PushService.class);
		intent.putExtra("tag", tag);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + delay, alarmIntent(context, intent));
	}

	/**
	 * Request code 0 and one target make every alarm share one PendingIntent, so a newer
	 * addNotification replaces the pending alarm and its texts.
	 */
	private static PendingIntent alarmIntent(Context context, Intent intent)
	{
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Android 8 and later needs the channel before notify, so it is created on each receive.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, Fishrescue.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("text"))
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		// A notification with the same tag replaces the earlier one; different tags stay side by
		// side.
		manager.notify(intent.getStringExtra("tag"), 0, notification);
	}
}
