/*
 * Shows the launch choices from SettingsAdapter in a single-choice list with the stored choice
 * checked. Each tap is saved straight to preferences through the adapter, with no confirm step.
 */
package dpp.tnpsubscribe;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Picks the notice list that MainActivity opens at launch.
 */
public class Settings extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SettingsAdapter adapter = new SettingsAdapter(getApplicationContext(), R.layout.setting_item);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        // getHomePosition defaults to 0, so the first row is checked until a choice is saved.
        list.setItemChecked(adapter.getHomePosition(), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setHomePosition(position);
            }
        });
        setContentView(list);
    }
}
