/*
 * Stand-in for AppLovin's SDK configuration (MAX mediation), handed to the init listener; the
 * callers read nothing from it.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
