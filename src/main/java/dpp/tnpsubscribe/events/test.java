package dpp.tnpsubscribe.events;

import android.app.Activity;
import android.os.Bundle;

/**
 * Events screen: reads the field names, opens the events table and syncs the events.
 */
public class test extends Activity {
    public static EventTable eventTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventTable's schema is built from Constants' names, so they are read first.
        new Constants(this);
        eventTable = new EventTable(this);
        new FetchEvents(this).sync();
    }
}
