/*
 * A blank bar whose height is forced to the device status bar height and whose background color
 * depends on the API level. It starts as GONE, so a caller must make it visible before it takes
 * any space.
 */
package com.zaldavan.sdk.cservice.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.utils.DeviceInfoHelper;

public class StatusBarView extends View {

    /**
     * Kept for onMeasure. The one-argument constructor delegates to the two-argument one, so this
     * field is always set.
     */
    private Context context;

    public StatusBarView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always replaced by an exact spec for the status bar height, whatever the
        // layout asked for. Width passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DeviceInfoHelper.getStatusBarHeight(context),MeasureSpec.EXACTLY));
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //various SDK is corresponding to various color value
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundColor(context.getResources().getColor(R.color.a0));
        } else {
            setBackgroundColor(context.getResources().getColor(R.color.v0));
        }
        setVisibility(View.GONE);
    }
}
