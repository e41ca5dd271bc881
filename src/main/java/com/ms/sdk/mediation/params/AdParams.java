/*
 * Typed parameters of a placement config; ConfigParams is the (empty) set every config returns.
 */
package com.ms.sdk.mediation.params;

public class AdParams {
    public static class ConfigParams {
    }
}
