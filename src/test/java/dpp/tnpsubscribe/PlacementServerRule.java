package dpp.tnpsubscribe;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import placement.PlacementServer;

/**
 * Runs the placement server stand-in from stubs/ on the port of the app's URL strings, on a store
 * that each test writes. AsyncTasks run on the calling thread, so a sync has ended when the call
 * that starts it returns, and the notice table of an earlier test is dropped.
 */
public class PlacementServerRule extends TemporaryFolder {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.noticeTable = null;
        start();
    }

    @Override
    protected void after() {
        stop();
        super.after();
    }

    void start() throws IOException {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.GetNoticesURL)).getPort();
        server = PlacementServer.start(port, getRoot());
    }

    void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** Writes a store file, one record a line, fields apart by tabs. */
    void write(String file, String... lines) throws IOException {
        Files.write(new File(getRoot(), file).toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    String read(String file) throws IOException {
        File f = new File(getRoot(), file);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
