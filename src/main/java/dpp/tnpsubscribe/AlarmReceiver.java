/*
 * Turns each received broadcast into a reminder notification: the "company" and "body" extras
 * become the notification text and are passed on to DetailedNoticeShow, which opens when the
 * notification is tapped.
 */
package dpp.tnpsubscribe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    private static final String NOTIFICATION_GROUP="NGROUP";
    /**
     * Static counters that start at zero in each process. IntentNumber gives each PendingIntent
     * its own request code, so FLAG_UPDATE_CURRENT cannot overwrite an earlier reminder's extras.
     * NotificationNumber gives each notification its own id, so a new reminder adds a notification
     * instead of replacing the last one.
     */
    public static int IntentNumber=0,NotificationNumber=0;
    @Override
    public void onReceive(Context context, Intent intent)
    {


        String company = intent.getStringExtra("company");
        String body=intent.getStringExtra("body");
        Intent notificationIntent = new Intent(context,DetailedNoticeShow.class);
        notificationIntent.putExtra("company",company);
        notificationIntent.putExtra("body",body);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,IntentNumber++,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        //Notification bar
        try
        {
            // Any failure while building or posting is swallowed, so the broadcast ends with no
            // notification and no error.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.placement)
                    .setContentTitle("REMINDER")
                    .setContentText(company)
                    .setSubText(body)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NotificationNumber++,mBuilder.build());
        }
        catch (Exception ex)
        {
        }
    }
}
