/*
 * Stand-in for the MAX revenue listener (AppLovin MAX mediation).
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
