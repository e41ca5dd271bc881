/*
 * One network's ad of one format. Subclasses load and show it; this class keeps the config entry,
 * the listener of the current show, a request id that is new for every load and the shown flag,
 * which the adapter sets when the ad is displayed and clears when it is hidden. An adapter is
 * valid while it is ready and not showing.
 */
package com.ms.sdk.adapter;

import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;

import java.util.UUID;

public abstract class MsBaseAdapter {
    protected MsAffInfo mAffInfo;
    protected MsBaseAdListener mMsBaseAdListener;
    private String mRequestId;
    private boolean mShown;

    public abstract void load(LoadCallback<String> loadCallback);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void destroy();

    public abstract MsAdType getAdType();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();

    public MsAffInfo getAffInfo() {
        return mAffInfo;
    }

    public void setAffInfo(MsAffInfo affInfo) {
        mAffInfo = affInfo;
    }

    public String getRequestId() {
        return mRequestId;
    }

    protected void loadStart() {
        mRequestId = UUID.randomUUID().toString();
    }

    public boolean isValid() {
        return isReady() && !mShown;
    }

    protected void didShown() {
        mShown = true;
    }

    protected void resetShown() {
        mShown = false;
    }

    public boolean isShown() {
        return mShown;
    }

    public void setMsBaseAdListener(MsBaseAdListener listener) {
        mMsBaseAdListener = listener;
    }
}
