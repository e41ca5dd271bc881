/*
 * Makes the banner adapter of a network by its config name: the MAX banner for MAX's name, null
 * for a network this build has no banner for.
 */
package com.ms.sdk.mediation.factory;

import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.MaxBannerAdapter;
import com.ms.sdk.adapter.networkInit.MaxInitManager;

public class BannerFactory {
    public static BannerAdapter create(String name) {
        if (MaxInitManager.getInstance().getAffName().equals(name)) {
            return new MaxBannerAdapter();
        }
        return null;
    }
}
