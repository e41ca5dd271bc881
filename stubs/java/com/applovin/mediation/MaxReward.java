/*
 * Stand-in for a MAX reward (AppLovin MAX mediation), handed to onUserRewarded; the callers read
 * nothing from it.
 */
package com.applovin.mediation;

public class MaxReward {
}
