package dpp.tnpsubscribe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Rule
    public PlacementServerRule server = new PlacementServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Test
    public void remindButtonSetsAlarmWhoseReminderOpensTheNotice() throws Exception {
        Intent intent = new Intent(context, DetailedNoticeShow.class).putExtra("company", "Acme").putExtra("body", "Test at 10");
        DetailedNoticeShow show = Robolectric.buildActivity(DetailedNoticeShow.class, intent).setup().get();
        show.findViewById(R.id.remindButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2030, 0, 15);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(9);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(new GregorianCalendar(2030, Calendar.JANUARY, 15, 9, 30).getTimeInMillis(), alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        Notification reminder = MainActivityTest.notification(notifications, "REMINDER");
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(DetailedNoticeShow.class.getName(), open.getComponent().getClassName());
        assertEquals("Acme", open.getStringExtra("company"));
        assertEquals("Test at 10", open.getStringExtra("body"));
    }

    @Test
    public void secondReminderKeepsTheFirst() {
        RemainderManager.Remind(context, new GregorianCalendar(2030, 0, 15).getTime(), "Acme", "one");
        RemainderManager.Remind(context, new GregorianCalendar(2030, 0, 16).getTime(), "Beta", "two");
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void syncBroadcastStoresAndNotifiesServedNotices() throws Exception {
        server.write("notices.tsv", MainActivityTest.INTERNSHIP, MainActivityTest.PLACEMENT);
        context.sendBroadcast(new Intent(context, SyncService.class));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, new NoticeTable(context).GetNoticeCursor(0).getCount());
        assertEquals("Acme", shadowOf(MainActivityTest.notification(notifications, "Internship").contentIntent)
                .getSavedIntent().getStringExtra("company"));
    }

    @Test
    public void bootSetsTheRepeatingSyncAlarmInPollRange() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SyncService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        long minutes = alarm.getIntervalMs() / 60000;
        assertTrue(minutes >= context.getResources().getInteger(R.integer.MIN_POLL_TIME)
                && minutes <= context.getResources().getInteger(R.integer.MAX_POLL_TIME));
    }
}
