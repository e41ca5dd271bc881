/*
 * Builds a device identifier, preferring the telephony device ID and otherwise deriving a UUID
 * that is persisted in shared preferences so later runs reuse it. getInstant caches one instance,
 * so the constructor's lookup runs once per process. getDeviceId returns the telephony ID when it
 * is present and the UUID string otherwise. The static helpers read Build fields to match specific
 * manufacturer and model pairs.
 */
package com.jallenor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    private static DeviceUuidFactory instant;
    private UUID uuid;
    private String deviceId = null;

    private DeviceUuidFactory(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        // A UUID is only produced when no telephony ID is available, so getDeviceUuid returns null
        // on devices that report one.
        if (uuid == null && (deviceId == null || "".equals(deviceId))) {
            // Locking on the class keeps concurrent constructions from each reading a missing
            // preference and writing different IDs.
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // Use the Android ID unless it's broken, in which case
                        // fallback on deviceId,
                        // unless it's not available, then fallback on a random
                        // number which we store to a prefs file
                        try {
                            // nameUUIDFromBytes is deterministic, so the same Android ID always
                            // yields the same UUID. When the Android ID is missing or equals the
                            // excluded constant, the telephony ID is hashed instead, or a random
                            // UUID is chosen when that is null or empty.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                uuid = deviceId != null && !"".equals(deviceId) ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                            }
                        } catch (final UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // Write the value out to the prefs file
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public static DeviceUuidFactory getInstant(Context context) {
        if (instant == null) {
            instant = new DeviceUuidFactory(context);
        }
        return instant;
    }

    public static String getManuFactureer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isSonyL36H() {
        return getManuFactureer().toLowerCase().contains("sony") && "L36H".equalsIgnoreCase(getModel());
    }

    /**
     * Matches only these three model codes, case-insensitively, on a samsung manufacturer.
     */
    public static boolean issamsungS6() {
        return "samsung".equalsIgnoreCase(getManuFactureer()) &&
                ("SM-G9208".equalsIgnoreCase(getModel()) || "SM-G9200".equalsIgnoreCase(getModel()) ||
                        "SM-G9250".equalsIgnoreCase(getModel()));
    }

    public String getDeviceId() {
        return deviceId == null || "".equals(deviceId) ? uuid.toString() : deviceId;
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
