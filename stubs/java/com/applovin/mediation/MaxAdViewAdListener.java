/*
 * Stand-in for the MAX banner-view listener (AppLovin MAX mediation): the ad events of a
 * MaxAdView, of which a banner uses load, load failure and click.
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
}
