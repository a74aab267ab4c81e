package dpp.tnpsubscribe;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Not a test: runs the app in its host, Robolectric. It launches MainActivity against the placement
 * server that is already running (README), waits for the first sync and prints the screen's notice
 * list, or the dialog that the sync brought up. Run: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View progress = activity.findViewById(R.id.progressBar);
        for (int i = 0; i < 30 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(200);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        System.out.println("== " + adapter.getCount() + " notices");
        for (int i = 0; i < adapter.getCount(); i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                line.append(j > 0 ? " | " : "").append(((TextView) row.getChildAt(j)).getText());
            System.out.println(line);
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != null)
            System.out.println("== Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()
                    + ": " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
