package dpp.tnpsubscribe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Sets reminder alarms that AlarmReceiver turns into notifications.
 */
public class RemainderManager {
    // Counts on from the time the app started, so every reminder keeps its own alarm, also after
    // the app restarts.
    private static int RequestCode = (int) System.currentTimeMillis();

    public static void Remind(Context context, Date date, String company, String body) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("company", company);
        intent.putExtra("body", body);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RequestCode++,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
    }
}
