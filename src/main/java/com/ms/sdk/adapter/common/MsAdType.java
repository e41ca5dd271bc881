/*
 * The ad formats the SDK serves; a config key starts with the format's name.
 */
package com.ms.sdk.adapter.common;

public enum MsAdType {
    INTERSTITIAL,
    REWARDVIDEO,
    BANNER
}
