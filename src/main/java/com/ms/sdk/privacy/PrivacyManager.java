/*
 * Consent status per privacy regulation, as the ad networks are told it: denied for every
 * regulation once the user disabled access to privacy information in the analytics SDK, unknown
 * otherwise.
 */
package com.ms.sdk.privacy;

import android.content.Context;

import com.aly.sdk.ALYAnalysis;

public class PrivacyManager {
    public enum Regulation {
        GDPR,
        COPPA,
        CCPA
    }

    public enum ConsentStatus {
        AccessPrivacyInfoStatusUnknown,
        AccessPrivacyInfoStatusDenied
    }

    public static ConsentStatus getStatus(Context context, Regulation regulation) {
        return ALYAnalysis.isAccessPrivacyInformationDisabled()
                ? ConsentStatus.AccessPrivacyInfoStatusDenied : ConsentStatus.AccessPrivacyInfoStatusUnknown;
    }
}
