/*
 * Converts dp and sp sizes to whole pixels, using the display density for dp and the font-scaled
 * density for sp.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Utils;

import android.content.Context;

/**
 * dp、sp 与像素之间的换算。
 */
public class System_Dimen_Util {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
