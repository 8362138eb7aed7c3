/*
 * Converts dp to px using the display density and rounds to the nearest pixel, so 100 dp at
 * density 3 gives 300.
 */
package utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * density);
    }
}
