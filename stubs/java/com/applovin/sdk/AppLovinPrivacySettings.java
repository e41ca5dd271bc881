/*
 * Stand-in for AppLovin's privacy settings (MAX mediation): keeps the consent flags it is given,
 * for the process, and tells them back.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean ageRestrictedUser;
    private static boolean doNotSell;

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        ageRestrictedUser = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return ageRestrictedUser;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
