/*
 * Receives one adapter's load result and routes it back into BaseBannerAd: a failure goes to
 * retryLoad, a success resets the retry count and queues AddViewTask on the UI thread.
 */
package com.ms.sdk.banner;

import android.text.TextUtils;

import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.networkInit.RunWrapper;
import common.lib.core.util.Logger;
import base.framework.core.util.ThreadUtils;

class LoadBannerCallback implements MsBannerLoadCallback{
    final LoadBannerTask loadBannerTask;

    LoadBannerCallback(LoadBannerTask task){
        this.loadBannerTask = task;
    }


    /**
     * For a network whose name contains the checked substring, known error texts add extra wait to
     * the retry: 35 minutes for reloading too often, 45 for no fill, 15 for a blocked application.
     * Any other reason, or any other network, retries with no extra delay.
     */
    @Override
    public void onError(String reason) {
        try {
            long delay = 0;
            if (!TextUtils.isEmpty(reason) && this.loadBannerTask.adapter.getAffInfo().mAffName.contains("facebook")) {
                if (reason.contains("Ad was re-loaded too frequently")) {
                    delay = 35 * 60 * 1000L;
                } else if (reason.contains("No fill")) {
                    delay = 45 * 60 * 1000L;
                } else if (reason.contains("Application is blocked")) {
                    delay = 15 * 60 * 1000L;
                }
            }
            this.loadBannerTask.baseBannerAd.retryLoad(this.loadBannerTask.index, this.loadBannerTask.adapter, delay);
        } catch (Throwable e) {
        }

    }

    @Override
    public void onLoaded(String impressData) {
        // Kept on the banner so later SHOWOK and CLICK events carry it.
        this.loadBannerTask.baseBannerAd.impressData = impressData;
        try {
            Logger.i("MsBannerAd: " + this.loadBannerTask.baseBannerAd.mPlacement + ": onLoaded " + this.loadBannerTask.adapter.getAffInfo().mAffName);
            this.loadBannerTask.baseBannerAd.mRetryMap.put(this.loadBannerTask.index, 0);
            ThreadUtils.postToUi(new RunWrapper(new AddViewTask(this)));
        } catch (Throwable e) {
        }
    }
}
