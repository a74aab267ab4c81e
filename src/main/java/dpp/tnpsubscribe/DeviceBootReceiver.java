/*
 * At boot, schedules a repeating wake-up broadcast to SyncService. The first broadcast comes after
 * one minute and the rest at an interval drawn once between the MIN_POLL_TIME and MAX_POLL_TIME
 * resources, in minutes.
 */
package dpp.tnpsubscribe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Random;

/**
 * Sets the repeating sync alarm again at boot, as MainActivity sets it.
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    private static final Random random = new Random();

    /**
     * A random whole number from min to max, both included.
     */
    static int randInt(int min, int max) {
        // nextInt's bound is exclusive, so the +1 makes max reachable: for min 30 and max 60 it
        // draws 0 to 30 and returns 30 to 60. If max is below min, the bound is zero or negative
        // and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent syncIntent = new Intent(context, SyncService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, syncIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Minutes times 60,000 gives milliseconds, so 45 minutes is 2,700,000 ms. The
        // elapsed-realtime clock counts from boot, so the first run is one minute after this call.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000 * 60,
                randInt(context.getResources().getInteger(R.integer.MIN_POLL_TIME),
                        context.getResources().getInteger(R.integer.MAX_POLL_TIME)) * 60 * 1000,
                pendingIntent);
    }
}
