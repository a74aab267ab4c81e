/*
 * Fetches the notice list as JSON from the GetNoticesURL resource, parses it with Gson into Notice
 * objects and adds each one to a NoticeTable. sync starts an AsyncTask. onPreExecute resets the
 * state on the main thread, doInBackground checks connectivity and then downloads and stores, and
 * onPostExecute reports responseCode back on the main thread. CurrentState is static and volatile,
 * so code on other threads can poll it while a sync runs.
 */
package dpp.tnpsubscribe;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the notice feed and stores the new notices in MainActivity.noticeTable, or in a table
 * of its own when no MainActivity made one. CurrentState is 1 while downloading, 3 while storing
 * and 0 otherwise; after each sync a "RESPONSECODE" change tells the listeners of responseCode.
 */
public class FetchData {
    /**
     * Static, so it is shared by every FetchData instance; volatile, so a reader on another thread
     * sees the latest write.
     */
    public static volatile int CurrentState = 0;
    /**
     * Stays 0 when there is no connected network or when the connection fails before a status
     * arrives, so listeners receive 0 in those cases.
     */
    public int responseCode;
    private final Context context;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public FetchData(Context context) {
        this.context = context;
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(property, listener);
    }

    public void sync() {
        // Each call makes a new task, because an AsyncTask instance can be executed only once.
        new DownloadTask().execute();
    }

    private class DownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            CurrentState = 1;
            responseCode = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected())
                    store(download());
            } catch (Exception e) {
                // Any failure, including an IOException or a parse error, is only logged. The
                // finally block still resets CurrentState, and onPostExecute still fires.
                e.printStackTrace();
            } finally {
                CurrentState = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With a null old value the change always fires, even when the code equals the
            // previous sync's code.
            changes.firePropertyChange("RESPONSECODE", null, responseCode);
        }
    }

    private List<Notice> download() throws IOException {
        URL url = new URL(context.getString(R.string.GetNoticesURL));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        // getResponseCode sends the request. Any status other than 200, such as 500, returns null,
        // and store then does nothing.
        responseCode = conn.getResponseCode();
        if (responseCode != 200)
            return null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Notice.class, new NoticeDeserailizer());
        gsonBuilder.registerTypeAdapter(Notice.class, new NoticeCreator());
        // The whole body is read as UTF-8 text before parsing. The TypeToken keeps the
        // List<Notice> element type that erasure would otherwise drop.
        return gsonBuilder.create().fromJson(streamToString(conn.getInputStream()),
                new TypeToken<List<Notice>>() {}.getType());
    }

    private void store(List<Notice> notices) {
        if (notices == null)
            return;
        CurrentState = 3;
        // Reusing the activity's table means its listeners hear of each added notice. A fresh
        // table has no listeners, so only the notifications show new notices.
        NoticeTable table = MainActivity.noticeTable != null ? MainActivity.noticeTable : new NoticeTable(context);
        // Null entries in the parsed list are skipped, and addNotice decides whether a notice is a
        // duplicate.
        for (Notice notice : notices)
            if (notice != null)
                table.addNotice(notice);
    }

    /**
     * The form body key=value&amp;... with keys and values URL-encoded.
     */
    static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        // For example, {a=1, b=x y} gives a=1&b=x+y. The pairs follow the HashMap's iteration
        // order, not the order of insertion.
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0)
                result.append('&');
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    public static String streamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = is.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        // The caller's stream is closed here once it has been fully read.
        is.close();
        return out.toString("UTF-8");
    }
}
