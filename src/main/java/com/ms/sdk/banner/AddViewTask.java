/*
 * Runnable posted to the UI thread by LoadCallback2.onLoaded that passes the loaded adapter and
 * its priority index to BaseBannerAd.addAdView.
 */
package com.ms.sdk.banner;

class AddViewTask implements Runnable{
    final LoadCallback2 loadCallback2;

    AddViewTask(LoadCallback2 loadCallback2){
        this.loadCallback2 = loadCallback2;
    }

    @Override
    public void run() {
        this.loadCallback2.loadBannerTask.baseBannerAd.addAdView(this.loadCallback2.loadBannerTask.index, this.loadCallback2.loadBannerTask.adapter);
    }
}
