/*
 * Result of a RemoteTask: onComplete gets the response body and HTTP status, onError a message and
 * code when no response came.
 */
package app.userdata;

public interface TaskCallback {
    void onComplete(String response, int code);

    void onError(String message, int code);
}
