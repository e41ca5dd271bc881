/*
 * Host callbacks for when a banner is shown and when it is clicked.
 */
package com.ms.sdk.banner;

public interface BannerAdListener {
    void onShown();
    void onClicked();
}
