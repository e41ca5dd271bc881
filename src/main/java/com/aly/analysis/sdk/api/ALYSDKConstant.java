/*
 * The SDK's log switches, set together by ALYAnalysis.enalbeDebugMode and read before each debug
 * line.
 */
package com.aly.analysis.sdk.api;

public class ALYSDKConstant {
    public static boolean sDebugLog;
    public static boolean sConversionLog;
    public static boolean sLogEnabled;
}
