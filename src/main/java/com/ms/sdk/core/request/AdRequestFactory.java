/*
 * Hands out the AdRequest of a placement config, made on first use, so that every ad of that
 * placement shares the same adapters.
 */
package com.ms.sdk.core.request;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.e.config.AdConfig;
import com.ms.sdk.engine.request.AdRequest;

import java.util.HashMap;

public class AdRequestFactory {
    private static final HashMap<AdConfig, AdRequest<MsBaseAdapter>> REQUESTS = new HashMap<>();

    public static synchronized AdRequest<MsBaseAdapter> create(AdConfig config) {
        if (config == null) {
            return null;
        }
        AdRequest<MsBaseAdapter> request = REQUESTS.get(config);
        if (request == null) {
            request = new AdRequest<>(config);
            REQUESTS.put(config, request);
        }
        return request;
    }
}
