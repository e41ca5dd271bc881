/*
 * Stand-in for a MAX error (AppLovin MAX mediation): its code. The stand-in's own codes: a load
 * before the SDK is initialized, a show with no ad loaded.
 */
package com.applovin.mediation;

public class MaxError {
    public static final int SDK_NOT_INITIALIZED = -1;
    public static final int NO_AD_LOADED = -2;

    private final int code;

    public MaxError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
