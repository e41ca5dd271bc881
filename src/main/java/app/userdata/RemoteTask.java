/*
 * One request to the analytics server. execute() runs it on a background thread when
 * shouldExecute() holds: buildParams() is POSTed as a form to getUrl(), whose scheme and host are
 * replaced by the server base URL of the config, and the callback gets the body and status, or an
 * error. A persistent task keeps its attempt count in Prefs under its task name; a task that is
 * not repeatable does not run again after a 200.
 */
package app.userdata;

import android.text.TextUtils;

import com.aly.analysis.utils.StorageUtils.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.core.AppState;

public abstract class RemoteTask {
    private static final int TIMEOUT_MS = 15000;

    /**
     * One value per key: addParam stores null as "", and a later put of the same key replaces the
     * earlier one.
     */
    protected Map<String, String> params = new HashMap<>();
    private volatile TaskCallback callback;
    /**
     * Set before the thread starts and cleared before the callback, so a callback may call execute
     * again to retry.
     */
    private volatile boolean running;
    private int attempts;
    /**
     * attempts and done live only in this object and are used only when isPersistent is false.
     */
    private boolean done;

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    public abstract String getUrl();

    public boolean isPersistent() {
        return false;
    }

    public boolean isRepeatable() {
        return true;
    }

    public boolean shouldExecute() {
        return AppState.getInstance().isNetworkConnected();
    }

    public Map<String, String> buildParams() {
        return params;
    }

    public void addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public int getAttemptCount() {
        // For a persistent task this is 0 before the first attempt or while Prefs is not yet
        // initialized.
        return isPersistent() ? Prefs.getInt(getTaskName()) : attempts;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * synchronized makes the check and the set of running one step, so two callers cannot start
     * two threads; execute returns silently when running, done, or offline.
     */
    public synchronized void execute() {
        if (running || isDone() || !shouldExecute()) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }, getTaskName()).start();
    }

    private boolean isDone() {
        // The persistent flag is the Prefs string "1" under the task name plus "_done", e.g.
        // "ConversionTask_done".
        return isPersistent() ? "1".equals(Prefs.getString(getTaskName() + "_done")) : done;
    }

    private void request() {
        String body = null;
        int code = -1;
        String error = null;
        try {
            Map<String, String> data = buildParams();
            // A null map skips the request without counting an attempt and reaches onError with
            // code -1.
            if (data == null) {
                error = "missing parameters";
            } else {
                // Counted before connecting, so timeouts and other failures still raise the count.
                countAttempt();
                HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(getUrl())).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(encode(data).getBytes("UTF-8"));
                os.close();
                code = conn.getResponseCode();
                // getInputStream throws for 4xx and 5xx statuses, so the error stream is read
                // instead; it may be null, giving "".
                InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                body = is == null ? "" : read(is);
                conn.disconnect();
                // Only exactly 200 marks the task done; any other status still reaches onComplete
                // rather than onError.
                if (code == 200 && !isRepeatable()) {
                    markDone();
                }
            }
        } catch (Exception e) {
            // getMessage may be null; String.valueOf turns it into "null". code keeps the status
            // if the failure came after getResponseCode, otherwise -1.
            error = String.valueOf(e.getMessage());
        }
        running = false;
        // Read once into a local so a concurrent setCallback cannot change it between the null
        // check and the call.
        TaskCallback cb = callback;
        if (cb != null) {
            if (error == null) {
                cb.onComplete(body, code);
            } else {
                cb.onError(error, code);
            }
        }
    }

    private void countAttempt() {
        if (isPersistent()) {
            Prefs.putInt(getTaskName(), Prefs.getInt(getTaskName()) + 1);
        } else {
            attempts++;
        }
    }

    private void markDone() {
        if (isPersistent()) {
            Prefs.putString(getTaskName() + "_done", "1");
        } else {
            done = true;
        }
    }

    // Keeps the path and query of url, on the configured server's scheme and host.
    private static String serverUrl(String url) throws Exception {
        String server = AppState.getInstance().getConfig().serverUrl;
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return server.replaceAll("/+$", "") + new URL(url).getFile();
    }

    private static String encode(Map<String, String> data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : data.entrySet()) {
            // Pairs follow HashMap iteration order, which is unspecified.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder applies form encoding, so a space becomes "+".
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = is.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        is.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return bos.toString("UTF-8");
    }
}
