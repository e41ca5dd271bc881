/*
 * Runnable posted to the UI thread by LoadBannerCallback.onLoaded that passes the loaded adapter and
 * its priority index to BaseBannerAd.addAdView.
 */
package com.ms.sdk.banner;

class AddViewTask implements Runnable{
    final LoadBannerCallback loadCallback;

    AddViewTask(LoadBannerCallback loadCallback){
        this.loadCallback = loadCallback;
    }

    @Override
    public void run() {
        this.loadCallback.loadBannerTask.baseBannerAd.addAdView(this.loadCallback.loadBannerTask.index, this.loadCallback.loadBannerTask.adapter);
    }
}
