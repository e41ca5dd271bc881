/*
 * Told by a banner adapter when the user clicks its ad.
 */
package com.ms.sdk.adapter.banner;

public interface MsBannerListener {
    void onClicked();
}
