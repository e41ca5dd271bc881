/*
 * Constants shared by the SDK's event reports: the charset of URL-encoded values and the key of a
 * failure reason.
 */
package common.lib.core.base.consts;

public class StrTab {
    public static final String ENCODING = "UTF-8";
    public static final String REASON_KEY = "reason";
}
