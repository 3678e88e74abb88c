/*
 * Runs once per delivered intent on IntentService's worker thread and posts a single reminder that
 * opens AndroidLauncher when tapped.
 */
package com.quarorel.android.canvastutor;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Started by PollReceiver's daily alarm: posts one reminder notification that opens the app,
 * then stops. It must not touch Settings or Assets, which need libGDX running: a Settings made
 * here would hold defaults that a later save writes over the player's save.
 */
public class ScheduledService extends IntentService {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "reminders";

	public ScheduledService() {
		super("ScheduledService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return;

		Intent launch = new Intent(this, AndroidLauncher.class);
		// An activity started from a service context needs a new task.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE exists from API 23; the intent is never filled in later.
		int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
		// Request code 0 with the same launch intent yields the same PendingIntent each day.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launch, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT);
			// Creating the channel on every run is harmless, because a channel with this id is not
			// duplicated.
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			// Before API 26 there are no channels, so the builder takes none.
			builder = new Notification.Builder(this);
		}
		// Auto-cancel removes the reminder once it is tapped.
		builder.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(getString(R.string.notification_title))
				.setContentText(getString(R.string.notification_text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		// The same id each day replaces a reminder still showing instead of stacking another.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
