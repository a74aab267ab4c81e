/*
 * Robolectric tests of MainActivity against the local server from PlacementServerRule. They cover
 * the launch listing and sync alarm, refreshes that add only new notices with notifications, and
 * the error dialog. They also cover side-menu filtering, search, the detail view, the other menu
 * rows and the home list chosen in Settings. Notices are served as tab-separated lines of time,
 * type, category, company and body. Helpers read the list's company column, build the options menu
 * and click rows with the main looper idled.
 */
package dpp.tnpsubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The type field decides the filter: row 1 of the side menu shows type 0 and row 2 shows type
     * 1. The times differ, so newest first is RESULT, then PLACEMENT, then INTERNSHIP.
     */
    static final String INTERNSHIP = "10-12-2026 10:30\t0\tInternship\tAcme\tSummer internship test";
    static final String PLACEMENT = "12-12-2026 16:00\t1\tPlacement\tCapital One\tPre-placement talk";
    static final String RESULT = "14-12-2026 09:15\t1\tResult\tNorthwind\tShortlisted students";

    @Rule
    public PlacementServerRule server = new PlacementServerRule();

    /**
     * Reads the company column of each cursor the list adapter hands out, in display order.
     */
    static List<String> companies(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        List<String> companies = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            companies.add(c.getString(c.getColumnIndex("company")));
        }
        return companies;
    }

    @Test
    public void launchListsServedNoticesNewestFirstAndSetsSyncAlarm() throws Exception {
        server.write("notices.tsv", INTERNSHIP, PLACEMENT, RESULT);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Newest first, by date: 14-12, then 12-12, then 10-12-2026.
        assertEquals(Arrays.asList("Northwind", "Capital One", "Acme"), companies(activity));
        // Seven side-menu rows. Rows 0 to 2 filter the list, and the tests below use 3 for About,
        // 4 for Attendance, 5 for Feedback and 6 for Settings.
        assertEquals(7, ((ListView) activity.findViewById(R.id.SideBarItem)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
        // Checks only that the first scheduled alarm targets SyncService, not its interval, which
        // is random.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SyncService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A launch intent with a body extra brings up the detail body view inside MainActivity.
        Intent withBody = new Intent(activity, MainActivity.class).putExtra("body", "Pre-placement talk");
        MainActivity detail = Robolectric.buildActivity(MainActivity.class, withBody).setup().get();
        assertTrue(detail.findViewById(R.id.DetailedNoticeBody) != null);
    }

    @Test
    public void refreshStoresEachNewNoticeOnceWithNotificationAndSkipsBadTime() throws Exception {
        server.write("notices.tsv", INTERNSHIP);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The launch sync stored one notice and posted one notification for it.
        assertEquals(1, shadowOf(notifications).size());

        // BadTime's "4pm" does not fit the day-month-year hour:minute pattern. Copycat repeats
        // INTERNSHIP's body. PLACEMENT is the only notice expected to be new.
        server.write("notices.tsv", INTERNSHIP, PLACEMENT, "12-12-2026 4pm\t1\tPlacement\tBadTime\tLate talk",
                "15-12-2026 11:00\t0\tInternship\tCopycat\tSummer internship test");
        activity.findViewById(R.id.refresh_button).performClick();
        shadowOf(getMainLooper()).idle();
        // Copycat is dated later and would be listed first if it had been stored, so its absence
        // shows the repeated body was not added.
        assertEquals(Arrays.asList("Capital One", "Acme"), companies(activity));
        // Exactly one more notification is posted, for the placement notice.
        assertEquals(2, shadowOf(notifications).size());
        Notification latest = notification(notifications, "Placement");
        assertEquals("Pre-placement talk", latest.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Capital One", shadowOf(latest.contentIntent).getSavedIntent().getStringExtra("company"));

        // A second refresh of the same feed adds no rows and posts no notifications.
        activity.findViewById(R.id.refresh_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, companies(activity).size());
        assertEquals(2, shadowOf(notifications).size());
    }

    @Test
    public void networkErrorDialogWhenServerFailsOrIsDown() throws Exception {
        // No notices file: the server answers 500.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The failed launch sync shows this dialog straight away.
        assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // reset clears the latest dialog, so the next check can only see one shown after the
        // refresh.
        ShadowAlertDialog.reset();

        // Now there is no server at all: the connection fails instead of returning a status.
        server.stop();
        activity.findViewById(R.id.refresh_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Finds a posted notification by its title extra. If none matches, it throws so the failure
     * names the missing title.
     */
    static Notification notification(NotificationManager notifications, String title) {
        for (Notification n : shadowOf(notifications).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
                return n;
        throw new AssertionError("no notification " + title);
    }

    /**
     * Builds the activity's options menu on a RoboMenu so items such as hamburger and
     * action_search can be found and clicked.
     */
    static Menu optionsMenu(MainActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    static void clickRow(ListView list, int row) {
        // Passes row as both position and id, then idles the main looper so the posted handling
        // runs before any assertion.
        list.performItemClick(null, row, row);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void menuRowsFilterByTypeAndHamburgerAndBackToggleMenu() throws Exception {
        server.write("notices.tsv", INTERNSHIP, PLACEMENT, RESULT);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView menu = (ListView) activity.findViewById(R.id.SideBarItem);
        // The side menu starts hidden.
        assertFalse(menu.isShown());
        RoboMenuItem hamburger = (RoboMenuItem) optionsMenu(activity).findItem(R.id.hamburger);
        hamburger.click();
        assertTrue(menu.isShown());

        // Row 1 shows only type 0 notices, and picking a row also closes the menu.
        clickRow(menu, 1);
        assertEquals(Arrays.asList("Acme"), companies(activity));
        assertFalse(menu.isShown());
        hamburger.click();
        // Row 2 shows the type 1 notices, newest first.
        clickRow(menu, 2);
        assertEquals(Arrays.asList("Northwind", "Capital One"), companies(activity));
        hamburger.click();
        clickRow(menu, 0);
        assertEquals(3, companies(activity).size());

        hamburger.click();
        // The first Back closes the open menu instead of leaving. The second one finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(menu.isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersWithinDockAndClosingRestoresIt() throws Exception {
        server.write("notices.tsv", INTERNSHIP, PLACEMENT, RESULT, "13-12-2026 10:00\t1\tPlacement\tAcme\tFinal round");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The search below runs inside the type 1 list picked here.
        clickRow((ListView) activity.findViewById(R.id.SideBarItem), 2);
        Menu menu = optionsMenu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_search));
        EditText search = (EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.etSearch);

        search.setText("Ac");
        assertEquals(3, companies(activity).size());
        // SQLite's LIKE ignores ASCII case, so "acme" matches only Acme's company.
        search.setText("acme");
        assertEquals(Arrays.asList("Acme"), companies(activity));
        // "talk" appears only in Capital One's body.
        search.setText("talk");
        assertEquals(Arrays.asList("Capital One"), companies(activity));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_search));
        // Closing the search shows the whole type 1 list again, newest first: 14-, 13- and
        // 12-12-2026.
        assertEquals(Arrays.asList("Northwind", "Acme", "Capital One"), companies(activity));
    }

    @Test
    public void tappedNoticeOpensDetailAndBackReturnsToList() throws Exception {
        // The body holds '#' and '%', which the check below expects to reach the WebView
        // unchanged.
        server.write("notices.tsv", "12-12-2026 16:00\t1\tPlacement\tCapital One\tPre-placement talk #2: 100% attendance");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        clickRow((ListView) activity.findViewById(R.id.list), 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedNoticeShow.class.getName(), detail.getComponent().getClassName());

        DetailedNoticeShow show = Robolectric.buildActivity(DetailedNoticeShow.class, detail).setup().get();
        assertEquals("Capital One", ((TextView) show.findViewById(R.id.DetailedNoticeTitle)).getText().toString());
        assertTrue(shadowOf((WebView) show.findViewById(R.id.DetailedNoticeBody)).getLastLoadDataWithBaseURL().data.contains("Pre-placement talk #2: 100% attendance"));
        // The up button starts MainActivity and finishes the detail screen.
        shadowOf(show).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        assertTrue(show.isFinishing());
    }

    @Test
    public void aboutFeedbackAndSettingsRows() throws Exception {
        // No notices are served, so only the menu rows are exercised.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView menu = (ListView) activity.findViewById(R.id.SideBarItem);
        clickRow(menu, 3);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        assertEquals(activity.getString(R.string.about), shadowOf(about).getMessage().toString());

        clickRow(menu, 5);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@notify.example", mail.getData().getSchemeSpecificPart());

        clickRow(menu, 6);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeListChosenInSettingsOpensAtLaunch() throws Exception {
        server.write("notices.tsv", INTERNSHIP, PLACEMENT);
        // A first launch runs a sync that fills the table before Settings is used.
        Robolectric.setupActivity(MainActivity.class);
        Settings settings = Robolectric.setupActivity(Settings.class);
        // Settings sets its ListView as the content view, so the list is the first child of the
        // content frame.
        ListView choices = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Only the first three menu rows are offered, and the first is checked by default.
        assertEquals(3, choices.getCount());
        assertTrue(choices.isItemChecked(0));
        // Row 2 saves the type 1 list as the home list.
        clickRow(choices, 2);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Only the type 1 notice is listed, which shows the new launch opened the saved list.
        assertEquals(Arrays.asList("Capital One"), companies(activity));
    }
}
