/*
 * Registers a repeating alarm that starts ScheduledService whenever a broadcast reaches this
 * receiver. The first run comes eight hours after the call and later runs come every 24 hours,
 * measured as time since boot. scheduleAlarms is static and package-visible, so other code in the
 * package can schedule without a broadcast.
 */
package com.quarorel.android.canvastutor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * A {@link BroadcastReceiver} that schedules the repeating alarm
 */
public class PollReceiver extends BroadcastReceiver {
  private static final int START_AFTER = 8 * 60 * 60 * 1000; // 8 hours
  /**
   * HOUR * 24 is 86,400,000 ms, which still fits in an int.
   */
  private static final int HOUR = 60 * 60 * 1000;

  @Override
  public void onReceive(Context context, Intent intent) {
    scheduleAlarms(context);
  }

  static void scheduleAlarms(Context context) {
    AlarmManager alarmMgr =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // create a PendingIntent that will start the service
    Intent alarmIntent = new Intent(context, ScheduledService.class);
    // Request code 0 with no flags gives an equal PendingIntent on every call, so a new
    // setRepeating replaces the earlier alarm instead of adding another. ELAPSED_REALTIME does not
    // wake a sleeping device.
    PendingIntent pending =
        PendingIntent.getService(context, 0, alarmIntent, 0);

    // schedule the alarm
    alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
        SystemClock.elapsedRealtime() + START_AFTER, HOUR * 24, pending);
  }
}
