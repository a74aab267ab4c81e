/*
 * Robolectric tests of the events screen. One serves tab-separated events, opens test, and checks
 * the parsed fields and dates in test.eventTable. It then serves the same event plus a new one and
 * expects two stored events. The other sends an event notification and checks that tapping it
 * opens DetailedNoticeShow with the body.
 */
package dpp.tnpsubscribe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import dpp.tnpsubscribe.events.Event;
import dpp.tnpsubscribe.events.test;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Rule
    public PlacementServerRule server = new PlacementServerRule();

    /**
     * The Robolectric application, used for the date format string and the notification service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startingEventsStoresTheServedEvents() throws Exception {
        // Twelve tab-separated fields. The asserts below read field 1 as category, 2 as title, 8
        // and 9 as start and end, 10 as venue and 11 as attachment, counting from 0.
        String workshop = "Workshop\tResume writing\tWrite a resume\t2026-12-01 09:00:00\t0\tINTERNSHIP"
                + "\tcell\t2026-12-20 14:00:00\t2026-12-20 16:00:00\tMain Hall\tresume.pdf\tCS";
        server.write("events.tsv", workshop);
        Robolectric.setupActivity(test.class);
        // Lets the sync's queued work on the main looper finish before the table is read.
        shadowOf(getMainLooper()).idle();

        List<Event> events = test.eventTable.getAllEvents();
        assertEquals(1, events.size());
        Event event = events.get(0);
        assertEquals("Workshop", event.category);
        assertEquals("Resume writing", event.title);
        assertEquals("Main Hall", event.venue);
        assertEquals("resume.pdf", event.attachment);
        // Parsing with the app's own date_format string makes the expected Date values match what
        // the app parsed.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.date_format));
        assertEquals(format.parse("2026-12-20 14:00:00"), event.start);
        assertEquals(format.parse("2026-12-20 16:00:00"), event.end);

        // The next sync serves the stored event again, first, with a new one after it.
        server.write("events.tsv", workshop, "Talk\tAlumni talk\tMeet alumni\t2026-12-02 09:00:00\t1\tPLACEMENT"
                + "\tcell\t2026-12-22 10:00:00\t2026-12-22 11:00:00\tRoom 2\t\tCS");
        Robolectric.setupActivity(test.class);
        shadowOf(getMainLooper()).idle();
        // The count is two, not three: the event served a second time is not stored again.
        assertEquals(2, test.eventTable.getAllEvents().size());
    }

    @Test
    public void eventNotificationOpensTheDetail() {
        ContentValues event = new ContentValues();
        event.put("company", "Resume writing");
        event.put("body", "Write a resume");
        event.put("category", "Workshop");
        Event.sendNotification(context, event);
        Notification notification = MainActivityTest.notification(context.getSystemService(NotificationManager.class), "Workshop");
        // getSavedIntent exposes the intent held inside the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailedNoticeShow.class.getName(), open.getComponent().getClassName());
        assertEquals("Write a resume", open.getStringExtra("body"));
    }
}
