/*
 * Robolectric tests of attendance against the local server from PlacementServerRule. One test goes
 * from the side menu's fifth row through roll-number entry to a submitted attendance and checks
 * the record the server keeps. Another checks the toast shown when the server is down. A third
 * runs Attendance.main through the http.proxyHost settings.
 */
package dpp.tnpsubscribe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    @Rule
    public PlacementServerRule server = new PlacementServerRule();

    @Test
    public void menuAsksForRollNumberThenSubmitMarksAttendance() throws Exception {
        // Each line holds a company name and its code, separated by a tab. The spinner lists them
        // after one extra first entry, which gives 3 items.
        server.write("companies.tsv", "Capital One\tcap1", "Acme\tacme42");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With no roll number saved yet, row 4 leads to user_details.
        MainActivityTest.clickRow((ListView) main.findViewById(R.id.SideBarItem), 4);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(user_details.class.getName(), details.getComponent().getClassName());

        user_details user = Robolectric.buildActivity(user_details.class, details).setup().get();
        ((TextView) user.findViewById(R.id.userRollNo)).setText("21CS1001");
        user.findViewById(R.id.saveRollNo).performClick();
        Intent attendanceIntent = shadowOf(user).getNextStartedActivity();
        assertEquals(Attendance.class.getName(), attendanceIntent.getComponent().getClassName());

        Attendance attendance = Robolectric.buildActivity(Attendance.class, attendanceIntent).setup().get();
        // Runs the work the activity queued on the main looper before its views are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("21CS1001", ((TextView) attendance.findViewById(R.id.RollNo)).getText().toString());
        Spinner spinner = (Spinner) attendance.findViewById(R.id.spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Capital One", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The code field is still empty, so this click gives the validation toast.
        attendance.findViewById(R.id.button).performClick();
        assertEquals("Enter correct values", ShadowToast.getTextOfLatestToast());
        ((TextView) attendance.findViewById(R.id.Code)).setText("cap1");
        attendance.findViewById(R.id.button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Attendance marked for 21CS1001 at Capital One", ShadowToast.getTextOfLatestToast());
        // The server's record starts with the company and the roll number, followed by further
        // tab-separated fields.
        assertTrue(server.read("attendance.tsv").startsWith("Capital One\t21CS1001\t"));

        // The saved roll number now leads straight to Attendance.
        MainActivityTest.clickRow((ListView) main.findViewById(R.id.SideBarItem), 4);
        assertEquals(Attendance.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noServerToastsNetworkError() {
        // With the server stopped, the request fails and Attendance shows a network error toast.
        server.stop();
        Robolectric.setupActivity(Attendance.class);
        shadowOf(getMainLooper()).idle();
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sampleAttendancePostsThroughTheProxySetting() throws Exception {
        server.write("companies.tsv", "Capital One\tdkjfnkjn");
        // These standard JVM properties route HttpURLConnection through the test server as a
        // proxy. The finally block clears them so later tests connect directly.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Attendance.main(new String[0]);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // main submits the fixed roll number seen here, so the check reads only the start of the
        // record.
        assertTrue(server.read("attendance.tsv").startsWith("Capital One\t00xx00000\t"));
    }
}
