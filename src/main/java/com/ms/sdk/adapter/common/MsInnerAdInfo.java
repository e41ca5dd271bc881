/*
 * Placeholder for per-ad details kept by SdkSettings; it holds nothing yet.
 */
package com.ms.sdk.adapter.common;

public class MsInnerAdInfo {
}
