/*
 * Carries one notice (id, category, title, body, dates, venue, attachment and related fields),
 * built either from parsed JSON or from a stored database row. The constructor turns the three
 * date strings into Date objects with the date format kept in the app's resources. The static
 * sendNotification posts a system notification from a ContentValues row; tapping it opens
 * DetailedNoticeShow with the company and body.
 */
package dpp.tnpsubscribe.events;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.gson.annotations.SerializedName;

import dpp.tnpsubscribe.DetailedNoticeShow;
import dpp.tnpsubscribe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Event {
    public String venue;
    public String attachment, dept, type;
    public String uname;

    public Event(){}

    /**
     * All three dates must match the resource date format; the first one that does not throws
     * ParseException and no Event is returned, which EventDeserailizer and EventTable each catch.
     */
    public Event(Context context, int eid, String uname, String category, String title, String body, String created_at, String bodyhash, int typeno, String start, String end, String venue, String attachment, String dept, String type) throws ParseException {
        Context applicationContext = context.getApplicationContext();
        this.eid = eid;
        this.category = category;
        this.bodyhash = bodyhash;
        this.title = title;
        this.body= body;
        SimpleDateFormat dateFormat = new SimpleDateFormat(applicationContext.getString(R.string.date_format));
        this.created_at = dateFormat.parse(created_at);
        this.typeno = typeno;
        this.start = dateFormat.parse(start);
        this.end = dateFormat.parse(end);
        this.venue = venue;
        this.attachment = attachment;
        this.dept = dept;
        this.type = type;
        this.uname = uname;
    }

    public static void main(String[] args) throws Exception {
    }

    @Override
    public String toString() {
        return "\t" + category + "\n";
    }

    /**
     * Both counters rise by one per notification and restart at 0 when the process starts, so
     * within one run each notification gets its own id and each pending intent its own request
     * code.
     */
    private static int NotificationNumber = 0;
    private static int IntentNumber = 0;


    /**
     * Needs the keys "company", "body" and "category" in newEvent; a missing key makes get return
     * null and the toString call throw.
     */
    public static void sendNotification(Context context, ContentValues newEvent) {
        Intent intent = new Intent(context, DetailedNoticeShow.class);
        intent.putExtra("company", newEvent.get("company").toString());
        intent.putExtra("body", newEvent.get("body").toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // A fresh request code keeps FLAG_UPDATE_CURRENT from rewriting the extras of an earlier,
        // still-visible notification's intent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, IntentNumber++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.placement)
                .setContentTitle(newEvent.get("category").toString())
                .setContentText(newEvent.get("body").toString())
                .setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with a new id adds a notification instead of replacing the last one.
        mNotifyMgr.notify(NotificationNumber++, mBuilder.build());
    }

    @SerializedName("eid") public int eid;
    @SerializedName("category") public String category;
    public String bodyhash;
    public String title, body;
    public Date created_at;
    public int typeno;
    public Date start;
    public Date end;
}
