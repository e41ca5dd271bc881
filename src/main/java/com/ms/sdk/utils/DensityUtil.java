/*
 * Converts density-independent pixels to pixels for the screen of a context, rounded.
 */
package com.ms.sdk.utils;

import android.content.Context;

public class DensityUtil {
    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
