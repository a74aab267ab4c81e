package dpp.tnpsubscribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import java.util.Arrays;

/**
 * The notice lists that may open at launch: the first three rows of the sliding menu. The chosen
 * one is kept in the app's preferences.
 */
public class SettingsAdapter extends ArrayAdapter<String> {
    private static final String HOME_KEY = "home";
    private final SharedPreferences prefs;

    public SettingsAdapter(Context context, int resource) {
        super(context, resource);
        addAll(Arrays.asList(context.getResources().getStringArray(R.array.category)).subList(0, 3));
        prefs = context.getSharedPreferences(context.getString(R.string.SharedPreferenceName),
                Context.MODE_MULTI_PROCESS);
    }

    public int getHomePosition() {
        return prefs.getInt(HOME_KEY, 0);
    }

    public void setHomePosition(int position) {
        prefs.edit().putInt(HOME_KEY, position).commit();
    }
}
