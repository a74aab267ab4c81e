package dpp.tnpsubscribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating sync alarm and syncs the notices, which posts a notification for each
 * new one.
 */
public class SyncService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new FetchData(context.getApplicationContext()).sync();
    }
}
