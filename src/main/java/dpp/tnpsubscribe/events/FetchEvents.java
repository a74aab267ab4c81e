/*
 * Downloads the event list in the background and stores it locally. sync starts an AsyncTask whose
 * doInBackground fetches the JSON from the GetEventsURL resource only when a network is connected;
 * onPostExecute then parses it with EventDeserailizer and inserts the events through the shared
 * table held by test. Events already stored are rejected by the table's unique keys, so repeated
 * syncs add only new ones.
 */
package dpp.tnpsubscribe.events;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dpp.tnpsubscribe.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class FetchEvents {
    Context context;
    public List<Event> events;
    Network network;
    public FetchEvents(Context ctx) {context = ctx; network = new Network(context);}

    public void sync() {
        new DownloadWebpageTask().execute();
    }

    private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Any path without a response leaves "[]", so offline or after an IOException the
            // parse yields an empty list and nothing is inserted.
            String response = "[]";
            try {
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    response = network.getRequest(context.getString(R.string.GetEventsURL));
                } else {
                    response = "[]";
                }
            } catch (IOException e) {
                //Maybe no network
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Gson uses the deserializer for every Event element of the list, which fills in all
            // fields through Constants keys.
            gsonBuilder.registerTypeAdapter(Event.class, new EventDeserailizer(context));
            gsonBuilder.registerTypeAdapter(Event.class, new EventCreator());
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            Type listType = new TypeToken<List<Event>>() {}.getType();
            try {
                // One malformed element throws out of fromJson, so no event from that response is
                // stored.
                events = gson.fromJson(result, listType);
                test.eventTable.insertEvent(events);
                // Reads back every stored row, including those from earlier syncs.
                List<Event> newEvents = test.eventTable.getAllEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
