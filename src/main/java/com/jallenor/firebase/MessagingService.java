/*
 * Receives Firebase Cloud Messaging callbacks and relays them to Unity through SGCross. It also
 * shows a local notification for notification payloads and enqueues a MyWorker job for data
 * payloads. New registration tokens are forwarded to Unity unchanged.
 */
package com.jallenor.firebase;

import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jallenor.app.alarm.AlarmReceiver;
import com.jallenor.framework.unity.SGCross;

public class MessagingService extends FirebaseMessagingService {



    private static final String TAG = "SGFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The whole data map is sent in its toString form, for example {k=v}, and a one-time
            // MyWorker run is enqueued.
            SGCross.SentUnityMessage("onPushNotificationsReceived",""+ remoteMessage.getData());
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Displays the body through AlarmReceiver, with 0 as the third argument, before Unity
            // is told.
            sendNotification( remoteMessage.getNotification().getBody());
            SGCross.SentUnityMessage("onPushNotificationsReceived", remoteMessage.getNotification().getBody());
        }
        else if (remoteMessage.getData().size() == 0) {
            SGCross.SentUnityMessage("onPushNotificationsReceived", "");
        }


    }

    /**
     * Called when a new registration token is issued; it is passed on to Unity.
     */
    @Override
    public void onNewToken (String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        // The request has no constraints, so WorkManager may run it as soon as it can.
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Hands the token to Unity.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        SGCross.SentUnityMessage("onDidRegisterForRemoteNotificationsWithDeviceToken",token);
    }

    /**
     * Shows a notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
       AlarmReceiver.sendNotification(this, messageBody, 0);
    }
}
