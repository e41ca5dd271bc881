/*
 * Marks the MAX flavour of the ad adapters; NetworkAvailability.getAdapterName looks for this class.
 */
package com.ms.sdk.adapter.max;

public final class BuildConfig {
}
