/*
 * Events an adapter reports about the ad it shows, heard by the ad format that showed it.
 */
package com.ms.sdk.adapter;

public interface MsBaseAdListener {
    void onAdOpened();

    void onImpression(String impressData);

    void onAdClicked();

    void onAdClosed();

    void onAdOpenFail(String message);

    void onAdRewarded();
}
