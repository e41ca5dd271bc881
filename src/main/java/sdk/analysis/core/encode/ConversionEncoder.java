/*
 * Encodes conversion data for the user-data queries: URL-safe Base64 of the UTF-8 text, on one
 * line.
 */
package sdk.analysis.core.encode;

import android.util.Base64;

import java.nio.charset.Charset;

public class ConversionEncoder {
    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
