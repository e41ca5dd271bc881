/*
 * Placeholder for the SDK context that SdkSettings can hold; it holds nothing yet.
 */
package com.ms.sdk.core;

public class SdkCore {
}
