/*
 * Holds one notice as read from the server or database: id, category, company, body, time, body
 * hash, type and a favourite flag. The constructor that takes the time as a string parses it with
 * the pattern dd-MM-yyyy HH:mm. sendNotification posts a system notification that opens
 * DetailedNoticeShow with the notice's company and body.
 */
package dpp.tnpsubscribe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Notice{
     public static final int INTERNSHIP_TYPE=0,PLACEMENT_TYPE=1;
    public int id;
   public String category;
   public String company ;
    public String noticeBody ;
   public Date noticeTime;
   public String bodyhash;
   int type;
   /**
    * Counters shared by the whole process, starting at 0 and increased on each sendNotification
    * call, giving each notification its own id and its own PendingIntent request code.
    */
   private static   int NotificationNumber=0;
   private static   int IntentNumber=0;
    boolean favourite;


    public Notice(int id,String category, String company, String noticeBody, Date noticeTime, String bodyhash,int type,boolean favourite) {
        this.id=id;
        this.bodyhash=bodyhash;
        this.category = category;
        this.company = company;
        this.noticeBody = noticeBody;
        this.noticeTime = noticeTime;
        this.type=type;
        this.favourite=favourite;
    }


    public Notice(int id,String category, String company, String noticeBody, String noticeTime, String hash,int type,boolean fav) throws ParseException {
        this.id=id;
        this.category = category;
        this.bodyhash=hash;
        this.company = company;
        this.noticeBody = noticeBody;
        // The pattern is day-month-year, a space, then 24-hour hour:minute; text in any other
        // layout throws ParseException to the caller.
        SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyy' 'HH:mm");
        this.noticeTime = currentDate.parse(noticeTime);
        this.type=type;
        favourite=fav;
    }

    public String toString()
    {
        return company+"\t"+category+"\n"+ noticeBody;
    }

    public static void main(String[] args) throws Exception {

    }


    /**
     * cv must contain company, body and category; if a key is missing, cv.get returns null and the
     * toString call throws NullPointerException.
     */
    public static  void sendNotification(Context context, ContentValues cv)
    {
        Intent notificationIntent = new Intent(context, DetailedNoticeShow.class);
        notificationIntent.putExtra("company",cv.get("company").toString());
        notificationIntent.putExtra("body", cv.get("body").toString());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A new request code on every call stops FLAG_UPDATE_CURRENT from overwriting the extras
        // held by an earlier notification's PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, IntentNumber++, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder=
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.placement)
                        .setContentTitle(cv.get("category").toString())
                        .setContentText(cv.get("body").toString())
                        .setDefaults(Notification.DEFAULT_ALL).setContentIntent(contentIntent).setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
        mNotificationManager.notify(NotificationNumber++, mBuilder.build());
    }

}
