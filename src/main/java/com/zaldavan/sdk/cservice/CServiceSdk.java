/*
 * The customer-service SDK: checks the app id with the customer-service server, opens the feedback
 * screen, sends questions with their images and the extra messages the game added, and asks whether
 * the server holds a reply this device has not fetched yet. The server's address is the string
 * resource cs_server_url. Requests run on their own thread; every result arrives on the main thread.
 */
package com.zaldavan.sdk.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.utils.DeviceInfoHelper;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the customer-service server through form-encoded POSTs to cs_server_url plus a path:
 * init, question and newreply. initSdk must succeed first, because it stores the application
 * context and the accepted app id in static fields that later calls read. Questions come either
 * from FeedbackActivity or from submitCustomQuestion, and both go through sendQuestion.
 * sendQuestion adds the app id and the extra messages before the request is made. request builds
 * the body and posts on a new thread, and deliver hands every outcome back on the main thread.
 */
public class CServiceSdk {
    static final String EXTRA_AREA = "area";
    static final String EXTRA_SERVER = "server";
    static final String EXTRA_ROLE_ID = "roleId";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds. A server that does
     * not answer within 15 s in either phase ends in onFail with code -1.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Kept by initSdk: setNewReplayCallback has no activity of its own, and every later request
     * names the app id the server accepted.
     */
    private static Context sContext;
    /**
     * Null until init succeeds. encode turns null into an empty string, so requests made before
     * then carry "appId=" with no value.
     */
    private static String sAppId;
    /**
     * Pairs from addExtraMsg; they go with every question sent after they were added.
     */
    private static final Map<String, String> sExtraMsg = new LinkedHashMap<>();

    public static void initSdk(Activity activity, final String appId, final InitCallback callback) {
        // Stored before the request, so setNewReplayCallback has a context even when init fails.
        // If initSdk has never been called, the request fails on its thread and the callback gets
        // code -1.
        sContext = activity.getApplicationContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        request(sContext, "init", params, null, new RequestCallback() {
            @Override
            public void onFail(String msg, int code) {
                callback.onInitFailed(msg);
            }

            @Override
            public void onSuccess(Object data) {
                // The id is kept only once the server has accepted it.
                sAppId = appId;
                callback.onInitSuccess();
            }
        });
    }

    public static void feedback(Activity activity) {
        // Neither this entry point nor showQuestion passes an area, server or role id, so
        // FeedbackActivity sends none of those fields.
        showQuestionWithParameter(activity, null, null, null);
    }

    public static void showQuestion(Activity activity) {
        showQuestionWithParameter(activity, null, null, null);
    }

    public static void showQuestionWithParameter(Activity activity, String area, String server, String roleId) {
        // Null extras are stored as null, and FeedbackActivity skips them when it sends.
        activity.startActivity(new Intent(activity, FeedbackActivity.class).putExtra(EXTRA_AREA, area)
                .putExtra(EXTRA_SERVER, server).putExtra(EXTRA_ROLE_ID, roleId));
    }

    /**
     * category and extraInfo are not on the feedback screen, so they reach the server only through
     * this call. A null field goes as an empty value.
     */
    public static void submitCustomQuestion(Activity activity, String subject, String description, String contact,
                                            String category, List<String> images, String extraInfo,
                                            RequestCallback callback) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("subject", subject);
        fields.put("description", description);
        fields.put("contact", contact);
        fields.put("category", category);
        fields.put("extraInfo", extraInfo);
        sendQuestion(activity.getApplicationContext(), fields, images, callback);
    }

    public static void setNewReplayCallback(final CSSExistNewReplyCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", sAppId);
        request(sContext, "newreply", params, null, new RequestCallback() {
            @Override
            public void onFail(String msg, int code) {
                callback.hasNewReplyFail(msg);
            }

            @Override
            public void onSuccess(Object data) {
                // data is the parsed answer of a 200 response. If "hasNew" is missing, optBoolean
                // gives false.
                callback.hasNewReplySuccess(((JSONObject) data).optBoolean("hasNew"));
            }
        });
    }

    public static void addExtraMsg(Map<String, String> extraMsg) {
        // A key added again replaces the earlier value, but it keeps its first place in the send
        // order.
        sExtraMsg.putAll(extraMsg);
    }

    /**
     * Sends one question: its fields, the extra messages and the contents of each image, given as
     * a file path or a content URI.
     */
    static void sendQuestion(Context context, Map<String, String> fields, List<String> images,
                             RequestCallback callback) {
        // The caller's map is changed in place. Each extra message goes under an "extra_" prefix,
        // so {"level":"5"} is sent as extra_level=5.
        fields.put("appId", sAppId);
        for (Map.Entry<String, String> entry : sExtraMsg.entrySet()) {
            fields.put("extra_" + entry.getKey(), entry.getValue());
        }
        request(context, "question", fields, images, callback);
    }

    private static void request(final Context context, final String path, final Map<String, String> params,
                                final List<String> images, final RequestCallback callback) {
        // Each request gets its own thread, so two requests have no fixed order between them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the values are URL-encoded; the keys go as they are. The body reads
                    // userId first, then the params in insertion order, for example
                    // userId=…&appId=a1&subject=Hi%21.
                    StringBuilder body = new StringBuilder("userId=").append(encode(DeviceInfoHelper.getDeviceId(context)));
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        body.append('&').append(entry.getKey()).append('=').append(encode(entry.getValue()));
                    }
                    if (null != images) {
                        for (String image : images) {
                            // Each image adds its own image_name and image pair, so these keys
                            // repeat. The name is the last path segment, for example
                            // "/sdcard/a/b.png" gives "b.png".
                            body.append("&image_name=").append(encode(new File(image).getName()));
                            // NO_WRAP keeps the Base64 text on one line. The URL encoding that
                            // follows escapes its +, / and = characters.
                            body.append("&image=").append(encode(Base64.encodeToString(read(context, image), Base64.NO_WRAP)));
                        }
                    }
                    // The path is appended with no separator, so the resource value must end where
                    // "init", "question" or "newreply" can follow.
                    URL url = new URL(context.getString(R.string.cs_server_url) + path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // Turning on output makes HttpURLConnection send the request as a POST.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    // A body that is not JSON throws here. The request then fails with code -1
                    // even when the status was 200.
                    JSONObject answer = new JSONObject(new String(readAll(in), "UTF-8"));
                    // Only 200 counts as success. A 201 or a 302 with a JSON body reaches onFail
                    // with the body's "msg", or an empty string if it has none, and with that
                    // status.
                    if (status == HttpURLConnection.HTTP_OK) {
                        deliver(callback, null, status, answer);
                    } else {
                        deliver(callback, answer.optString("msg"), status, null);
                    }
                } catch (Exception e) {
                    // Any failure on the way, such as no network, a bad URL, an unreadable image
                    // or bad JSON, reports e.toString() with code -1.
                    deliver(callback, e.toString(), -1, null);
                }
            }
        }).start();
    }

    /**
     * A null failure means success.
     */
    private static void deliver(final RequestCallback callback, final String failure, final int code, final Object data) {
        // Callbacks run on the main thread, so a caller can touch views there, as FeedbackActivity
        // does with its Toasts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null == failure) {
                    callback.onSuccess(data);
                } else {
                    callback.onFail(failure, code);
                }
            }
        });
    }

    private static String encode(String value) throws IOException {
        return null == value ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static byte[] read(Context context, String image) throws IOException {
        // A string containing "://", such as a picker's content URI, is opened through the content
        // resolver. Anything else is read as a file path.
        return readAll(image.contains("://") ? context.getContentResolver().openInputStream(Uri.parse(image))
                : new FileInputStream(image));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream. The buffer is never
            // empty, so 0 does not end it early.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails. The caller hands the stream over and
            // must not reuse it.
            in.close();
        }
    }
}
