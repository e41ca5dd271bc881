/*
 * Schedules the game's local notifications: each entry of a JSON array
 * {"id":int,"delay":seconds,"message":text} becomes an AlarmManager alarm for AlarmReceiver.
 */
package com.jallenor.app.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheduling stops at the first entry that fails to parse: entries before it keep their alarms,
 * and it and any later entries are dropped, with the whole input string logged. Each entry's id is
 * used twice, as an extra for AlarmReceiver and as the PendingIntent request code.
 */
public class SGAlarm {
    public static void initAlarm(Activity activity, String alarmInfos) {
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        try {
            JSONArray infos = new JSONArray(alarmInfos);
            for (int i = 0; i < infos.length(); i++) {
                JSONObject info = infos.getJSONObject(i);
                int id = info.getInt("id");
                Intent intent = new Intent(activity, AlarmReceiver.class)
                        .putExtra(AlarmReceiver.EXTRA_ID, id)
                        .putExtra(AlarmReceiver.EXTRA_MESSAGE, info.getString("message"));
                // Intent equality ignores extras, so two entries with the same id get the same
                // PendingIntent. FLAG_UPDATE_CURRENT gives it the later message, and set replaces
                // the earlier alarm.
                PendingIntent pending = PendingIntent.getBroadcast(activity, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The delay is in seconds, for example 60 becomes 60000 ms after now. The
                // elapsed-realtime clock keeps counting through sleep and ignores wall-clock
                // changes.
                manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + info.getLong("delay") * 1000, pending);
            }
        } catch (JSONException e) {
            Log.e("SGAlarm", "bad alarm infos: " + alarmInfos);
        }
    }
}
