package app.analytics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import analytics.AnalyticsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

/** The analytics server stand-in, started once for all tests, and bounded waits for what it receives. */
public class Stub {
    private static AnalyticsServer server;
    private static File data;

    public static synchronized AnalyticsServer server() throws Exception {
        if (server == null) {
            data = File.createTempFile("analytics-users", ".json");
            data.deleteOnExit();
            Files.write(data.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
            server = new AnalyticsServer(AnalyticsServer.PORT, data);
        }
        return server;
    }

    /** Replaces the server's data file: one record per user id. */
    public static void data(String json) throws Exception {
        server();
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits up to 20 s, idling the main looper, until cond holds. */
    public static void await(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok = cond.call();
            if (ok != null && ok) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for a form on path whose key has value, and returns it. */
    public static Map<String, String> form(final String path, final String key, final String value) throws Exception {
        final Map<String, String>[] found = new Map[1];
        await(path + " " + key + "=" + value, () -> {
            for (Map<String, String> f : server().received(path)) {
                if (value.equals(f.get(key))) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static int count(String path, String key, String value) throws Exception {
        int n = 0;
        for (Map<String, String> f : server().received(path)) {
            n += value.equals(f.get(key)) ? 1 : 0;
        }
        return n;
    }
}
