/*
 * The adapters of one placement config, one per network entry in config order, made by network
 * name and ad type (entries of networks this build has no adapter for are left out). It starts
 * loads, keeping track of the adapters whose load has not answered yet so that none is loaded
 * twice at once, and remembers which ready adapters were shown: those no longer count as ready
 * until they load again.
 */
package com.ms.sdk.engine.request;

import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.adapter.interstitial.MaxInterstitalAdapter;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.video.MaxRewardVideoAdapter;
import com.ms.sdk.e.config.AdConfig;

import common.lib.core.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AdRequest<T extends MsBaseAdapter> {
    private final List<T> mAdapters = new ArrayList<>();
    private final HashSet<T> mLoading = new HashSet<>();
    private final HashSet<T> mShown = new HashSet<>();

    @SuppressWarnings("unchecked")
    public AdRequest(AdConfig config) {
        for (MsAffInfo affInfo : config.getAffInfos()) {
            MsBaseAdapter adapter = newAdapter(affInfo.mAffName, config.getAdType());
            if (adapter == null) {
                Logger.warn("no adapter for " + affInfo.mAffName + " " + config.getAdType());
                continue;
            }
            adapter.setAffInfo(affInfo);
            mAdapters.add((T) adapter);
        }
    }

    private static MsBaseAdapter newAdapter(String name, MsAdType type) {
        if (!MaxInitManager.getInstance().getAffName().equals(name)) {
            return null;
        }
        if (type == MsAdType.INTERSTITIAL) {
            return new MaxInterstitalAdapter();
        }
        return type == MsAdType.REWARDVIDEO ? new MaxRewardVideoAdapter() : null;
    }

    public void load(Context context) {
        for (T adapter : mAdapters) {
            loadIfIdle(adapter);
        }
    }

    /**
     * The adapter of the named network, or null; with loadIfIdle it also starts a load when the
     * adapter is neither ready nor loading.
     */
    public T findAdapter(Context context, String name, boolean loadIfIdle) {
        for (T adapter : mAdapters) {
            if (adapter.getAffInfo().mAffName.equals(name)) {
                if (loadIfIdle) {
                    loadIfIdle(adapter);
                }
                return adapter;
            }
        }
        return null;
    }

    public HashSet<String> getReadyAffNames() {
        HashSet<String> names = new HashSet<>();
        for (T adapter : mAdapters) {
            if (adapter.isReady() && !mShown.contains(adapter)) {
                names.add(adapter.getAffInfo().mAffName);
            }
        }
        return names;
    }

    public void onShown(T adapter) {
        mShown.add(adapter);
    }

    private void loadIfIdle(final T adapter) {
        if (adapter.isReady() || mLoading.contains(adapter)) {
            return;
        }
        mLoading.add(adapter);
        mShown.remove(adapter);
        adapter.load(new LoadCallback<String>() {
            @Override
            public void onLoaded(String key) {
                mLoading.remove(adapter);
                Logger.info(adapter.getAdType() + " loaded: " + key);
            }

            @Override
            public void onError(String key, String message) {
                mLoading.remove(adapter);
                Logger.warn(adapter.getAdType() + " load failed: " + key + " " + message);
            }
        });
    }
}
