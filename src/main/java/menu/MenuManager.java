/*
 * Lazily created singleton that keeps the current MenuInfo and builds the menu view from it.
 * setMenuInfo must run before createMenuView, which reads the list without a null check. The width
 * is fixed and the height grows with the row count; both are converted from dp using the system
 * density.
 */
package menu;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import activityholder.ActivityHolder;

/**
 * 浮窗菜单：每个菜单项一行
 */
public class MenuManager {
    private static final int MENU_WIDTH_DP = 120;
    private static final int ROW_HEIGHT_DP = 40;

    private static MenuManager sInstance;

    private MenuInfo menuInfo;

    public static synchronized MenuManager getInstance() {
        if (sInstance == null) {
            sInstance = new MenuManager();
        }
        return sInstance;
    }

    public void setMenuInfo(MenuInfo menuInfo) {
        this.menuInfo = menuInfo;
    }

    /**
     * Builds the menu for the current activity: one TextView row per entry.
     */
    public View createMenuView() {
        Activity activity = ActivityHolder.getCurrentActivity();
        // The views are built with the current activity from ActivityHolder as their context.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Taps on the menu stay on it instead of reaching the overlay below.
        layout.setClickable(true);
        // Rows follow list order; an empty list gives an empty white layout.
        for (MenuInfo.MenuItem item : menuInfo.getMenuList()) {
            TextView row = new TextView(activity);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER);
            layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(ROW_HEIGHT_DP)));
        }
        return layout;
    }

    public int getMenuWidth() {
        return dp2px(MENU_WIDTH_DP);
    }

    public int getMenuHeight() {
        // With no menu set the height is 0; otherwise it is rows times row height, for example 3
        // rows at density 2.0 give 3 × 80 = 240 px.
        int rows = menuInfo == null ? 0 : menuInfo.getMenuList().size();
        return rows * dp2px(ROW_HEIGHT_DP);
    }

    private static int dp2px(int dp) {
        // Uses the system resources' density, and adding 0.5 before the cast rounds to nearest;
        // for example, 120 dp at density 1.33 is 159.6, plus 0.5 gives 160.1, which becomes 160.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
