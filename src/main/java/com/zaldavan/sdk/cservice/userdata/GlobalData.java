/*
 * Values shared by the customer-service screens; the UI colour strokes CustomPaintView.
 */
package com.zaldavan.sdk.cservice.userdata;

public class GlobalData {
    private static final int UI_COLOR = 0xFF2F80ED;

    public static int getUiColor() {
        return UI_COLOR;
    }
}
