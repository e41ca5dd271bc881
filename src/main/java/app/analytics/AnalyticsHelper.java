/*
 * Thin static front for the imported ALYAnalysis class: every method forwards its arguments
 * unchanged and returns whatever that class returns, with no state, checks or threading of its
 * own, so initialization order and failure handling are left to the SDK.
 */
package app.analytics;

import android.content.Context;

import com.aly.sdk.ALYAnalysis;

import java.util.List;
import java.util.Map;

public class AnalyticsHelper {
	public static void disableAccessPrivacy() {
		ALYAnalysis.disableAccessPrivacyInformation();
	}

	public static void enableDebugMode(boolean enable) {
		ALYAnalysis.enalbeDebugMode(enable);
	}

	public static String getAid(Context context) {
		return ALYAnalysis.getAid(context);
	}

	public static String getCustomerId() {
		return ALYAnalysis.getCustomerId();
	}

	public static String getDid(Context context) {
		return ALYAnalysis.getDid(context);
	}

	public static String getOpenId(Context context) {
		return ALYAnalysis.getOpenId(context);
	}

	public static String getProductId() {
		return ALYAnalysis.getProductId();
	}

	public static String getUserId() {
		return ALYAnalysis.getUserId();
	}

	/**
	 * Passes the context and both identifiers straight to the SDK's init; nothing here stops
	 * logging calls from arriving before it.
	 */
	public static void initAnalytics(Context context, String productId, String customerId) {
		ALYAnalysis.init(context, productId, customerId);
	}

	public static void logEvent(String event) {
		ALYAnalysis.log(event);
	}

	/**
	 * Each list entry is one map of string parameters, forwarded as is to the matching log
	 * overload.
	 */
	public static void logEventList(String event, List<Map<String, String>> list) {
		ALYAnalysis.log(event, list);
	}

	public static void logEventMap(String event, Map<String, String> maps) {
		ALYAnalysis.log(event, maps);
	}

	public static void logEventWithParam(String event, String params) {
		ALYAnalysis.log(event, params);
	}

	public static void setCustomerId(String customer) {
		ALYAnalysis.setCustomerId(customer);
	}
}
