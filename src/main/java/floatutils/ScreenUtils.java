/*
 * Answers screen questions for the float: real display size, orientation, bar heights, whether
 * there is a cutout, and whether the status or navigation bar is showing. Size queries go through
 * the WindowManager's default display. Window-state queries need an Activity, taken from the
 * context or from ActivityHolder, and give fixed answers when none is available. Bar heights are
 * read by name from the framework's dimension resources.
 */
package floatutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import activityholder.ActivityHolder;

/**
 * 屏幕尺寸、方向、状态栏与导航栏
 */
public class ScreenUtils {

    private static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    /**
     * The activity whose window is asked: the context itself, else the current activity.
     */
    private static Activity getActivity(Context context) {
        // A plain Context has no window, so window queries use whichever activity ActivityHolder
        // reports as current, and that may be null.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return ActivityHolder.getCurrentActivity();
    }

    /**
     * Full screen width in pixels, bars included.
     */
    public static int getScreenWidth(Context context) {
        // getRealMetrics counts the area under the system bars, so the value does not shrink while
        // the bars are shown.
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Full screen height in pixels, bars included.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getStatusBarHeight(Context context) {
        return getFrameworkDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getFrameworkDimen(context, "navigation_bar_height");
    }

    private static int getFrameworkDimen(Context context, String name) {
        // Looks the dimension up in the android package at runtime; an id of 0 means the device
        // lacks it, and the height is then reported as 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the current window reports a display cutout (API 28+).
     */
    public static boolean isNotchScreen(Context context) {
        // getDisplayCutout exists only from API 28, so older devices are reported as having no
        // notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        Activity activity = getActivity(context);
        if (activity == null) {
            return false;
        }
        // The insets are null until the decor view is attached, and that case also reads as no
        // notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * The navigation bar is hidden when the app area is as large as the real screen.
     */
    public static boolean isHideNav(Context context) {
        Display display = getDisplay(context);
        Point size = new Point();
        Point realSize = new Point();
        // getSize leaves out the area that system decorations take, so matching sizes mean nothing
        // is reserved; for example, 1080x2160 against a real 1080x2280 reads as a visible bar.
        display.getSize(size);
        display.getRealSize(realSize);
        return size.x == realSize.x && size.y == realSize.y;
    }

    /**
     * Whether the status bar is shown over the current window (neither a fullscreen window flag
     * nor the fullscreen system UI flag).
     */
    public static boolean hasStatusBar(Context context) {
        Activity activity = getActivity(context);
        // Without an activity, a visible status bar is assumed.
        if (activity == null) {
            return true;
        }
        int flags = activity.getWindow().getAttributes().flags;
        // Either fullscreen mechanism hides the bar: the window flag is checked first, then the
        // decor view's system UI flag.
        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return false;
        }
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }
}
