/*
 * Signs install report values: HMAC-SHA256 of data under key, as lower-case hex.
 */
package com.aly.analysis.utils.security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {
    public static String sign(String key, String data) {
        // Any exception, e.g. from a null key or null data, makes the result "".
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                // %02x formats a negative byte as its unsigned value, so -1 gives "ff"; the
                // 32-byte digest becomes 64 hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
