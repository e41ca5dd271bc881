/*
 * Texts for the error codes the user-data queries report.
 */
package com.aly.analysis.utils;

public class ErrorCodes {
    public static String getMessage(int code) {
        // Any code without a case, including 0 and negatives, falls to the default text, so a new
        // code needs its own case to get a specific message.
        switch (code) {
            case 30001:
                return "request failed, server status";
            case 90001:
                return "conversion data is empty";
            case 90002:
                return "conversion data has no af_status";
            case 90004:
                return "no data for the requested key";
            case 99999:
                return "unknown error";
            default:
                return "request error";
        }
    }
}
