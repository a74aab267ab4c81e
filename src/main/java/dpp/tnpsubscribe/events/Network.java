/*
 * Issues plain GET requests that bypass any proxy, with a 15-second connect timeout and a
 * 10-second read timeout, and returns the body as UTF-8 text.
 */
package dpp.tnpsubscribe.events;

import android.content.Context;

import dpp.tnpsubscribe.FetchData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class Network {
    Context context;

    public Network(Context context) {
        this.context = context;
    }

    /**
     * The body of a GET of url.
     */
    public String getRequest(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        // getInputStream throws an IOException on an error status, so callers get no body for a
        // non-2xx answer.
        return FetchData.streamToString(conn.getInputStream());
    }
}
