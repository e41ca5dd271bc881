/*
 * Runs one adapter load on the task queue with a new LoadBannerCallback; if load throws, the adapter is
 * marked as errored and the exception message goes through onError, so it leads to a retry like a
 * reported failure.
 */
package com.ms.sdk.banner;

import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;

class LoadBannerTask implements Runnable {
    final BaseBannerAd baseBannerAd;
    final BannerAdapter adapter;
    final int index;

    LoadBannerTask(BaseBannerAd baseBannerAd, BannerAdapter adapter, int index){
        this.baseBannerAd = baseBannerAd;
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void run() {
        MsBannerLoadCallback callback = new LoadBannerCallback(this);
        try {
            adapter.load(callback);
        }catch (Throwable t){
            adapter.errorLoading();
            callback.onError(t.getMessage());
        }
    }
}
