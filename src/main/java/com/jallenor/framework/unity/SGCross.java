/*
 * Bridges Unity and Android. Methods marked UnityCallable take a JSON string parsed by UnityParams
 * and either change the Unity activity's window, schedule alarms, open system screens or reply
 * through UnityMessage. SentUnityMessage routes every outgoing message to one named Unity object.
 * getUnityActivity fetches the current activity through UnityReflection on every call.
 */
package com.jallenor.framework.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.ConfigurationCompat;

import com.jallenor.app.alarm.SGAlarm;
import com.jallenor.app.framework.SGUnityActivity;

@SuppressWarnings("WeakerAccess")
public class SGCross {
    static final String TAG = SGCross.class.getName();
    static final String KINGSKY_UNITY_OBJECT = "UnityKingskySDKPlugin";

    @UnityCallable
    public static void KeepScreenOn(final String jsonData) {
        Log.v(SGUnityActivity.class.getName(), jsonData);
        // The flag is read on the calling thread, but the window change is posted to the UI thread
        // because window flags may only be altered there.
        final boolean finalIsKeepScreenOn = UnityParams.parse(jsonData).getBoolean("isKeepScreenOn");
        getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalIsKeepScreenOn) {
                    getUnityActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getUnityActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });


    }


    @UnityCallable
    public static void RegisterNotification(String params) {
        UnityParams p = UnityParams.parse(params, "couldn't parse init params: " + params);
        // Only the alarm_infos string is handed to SGAlarm; other keys in the JSON are ignored.
        SGAlarm.initAlarm(getUnityActivity(), p.getString("alarm_infos"));
    }

    @UnityCallable
    public static void Init(String params) {
        // Replies at once with OnInitComplete without reading params.
        new UnityMessage("OnInitComplete").send();
    }


    @UnityCallable
    public static void Login(String params) {
        UnityMessage m = new UnityMessage("OnLoginComplete");
        UnityParams p = UnityParams.parse(params, "couldn't parse login params: " + params);
        // A supplied callback_id is echoed back in OnLoginComplete.
        if (p.has("callback_id")) m.put("callback_id", p.getString("callback_id"));
        m.send();
    }

    @UnityCallable
    public static void SendEmail(String json) {
        UnityParams params = UnityParams.parse(json);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // If no app resolves this mailto intent, nothing is started and the call returns silently.
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{params.getString("email")});
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TITLE, params.getString("title")); //Optional
        if (intent.resolveActivity(getUnityActivity().getPackageManager()) != null) {
            getUnityActivity().startActivity(intent);
        }
    }

    @UnityCallable
    public static void Rate(String json) {
        UnityParams.parse(json);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getUnityActivity().getPackageName()));
        if (intent.resolveActivity(getUnityActivity().getPackageManager()) != null) {
            getUnityActivity().startActivity(intent);
        }
    }

    public static boolean NotificationsEnabled() {
        NotificationManagerCompat compat = NotificationManagerCompat.from(getUnityActivity());
        return compat.areNotificationsEnabled();
    }

    public static void OpenNotificationSetting() {
        Context context = getUnityActivity();
        Intent localIntent = new Intent();
        //直接跳转到应用通知设置的代码：
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        context.startActivity(localIntent);
    }


    public static void SentUnityMessage(String MethodName, String Message) {
        // Every message goes to the same Unity object; MethodName selects the receiving method,
        // and Message is its single string argument.
        UnityReflection.SendMessage(KINGSKY_UNITY_OBJECT, MethodName, Message);
    }

    public static Activity getUnityActivity() {
        return UnityReflection.GetUnityActivity();
    }

    public static String CountryCode() {
        try {
            // Uses the first system locale's country, which may be empty when the locale has none.
            // Any exception gives the literal "unkonw".
            return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
        } catch (Exception e) {

        }

        return "unkonw";
    }
}
