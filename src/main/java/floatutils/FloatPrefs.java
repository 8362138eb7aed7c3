/*
 * Persists the float's state in one private SharedPreferences file: a closed flag, a do-not-prompt
 * flag and the last x/y position. Each flag has a setter, a reader and a remover. Writes use
 * apply, so they reach memory at once and disk in the background. A flag that was never written
 * reads as false, and a missing position falls back to a default based on screen height. It also
 * turns a menu JSON string into a MenuInfo.
 */
package floatutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import menu.MenuInfo;

/**
 * 浮窗的本地存储：关闭状态、不再提示、位置
 */
public class FloatPrefs {
    public static final String PREFS_NAME = "mi_float_prefs";
    public static final String KEY_FLOAT_CLOSED = "float_closed";
    public static final String KEY_NO_MORE_PROMPT = "no_more_prompt";
    public static final String KEY_POSITION_X = "float_x";
    public static final String KEY_POSITION_Y = "float_y";

    /**
     * Every method goes through this, so all keys live in one file private to the app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void markFloatClosed(Context context) {
        prefs(context).edit().putBoolean(KEY_FLOAT_CLOSED, true).apply();
    }

    public static boolean isFloatClosed(Context context) {
        return prefs(context).getBoolean(KEY_FLOAT_CLOSED, false);
    }

    /**
     * Removing the key, rather than storing false, makes isFloatClosed fall back to its false
     * default.
     */
    public static void clearFloatClosed(Context context) {
        prefs(context).edit().remove(KEY_FLOAT_CLOSED).apply();
    }

    public static void setNoMorePrompt(Context context) {
        prefs(context).edit().putBoolean(KEY_NO_MORE_PROMPT, true).apply();
    }

    public static boolean isNoMorePrompt(Context context) {
        return prefs(context).getBoolean(KEY_NO_MORE_PROMPT, false);
    }

    public static void clearNoMorePrompt(Context context) {
        prefs(context).edit().remove(KEY_NO_MORE_PROMPT).apply();
    }

    /**
     * The saved position; the first time it is the left edge, a third of the screen down.
     */
    public static FloatPosition getPosition(Context context) {
        SharedPreferences sp = prefs(context);
        int x = sp.getInt(KEY_POSITION_X, 0);
        // Example: on a screen 2400 px tall the default y is 800; once savePosition has run, the
        // stored value wins.
        int y = sp.getInt(KEY_POSITION_Y, ScreenUtils.getScreenHeight(context) / 3);
        return new FloatPosition(x, y);
    }

    public static void savePosition(Context context, FloatPosition position) {
        prefs(context).edit()
                .putInt(KEY_POSITION_X, position.getX())
                .putInt(KEY_POSITION_Y, position.getY())
                .apply();
    }

    /**
     * Parses {"menuList":[{"title":"..."}]}. Returns null for empty or malformed input.
     */
    public static MenuInfo parseMenuInfo(String json) {
        // Null and empty input both give null, which keeps "no data" apart from an empty menu.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            List<MenuInfo.MenuItem> items = new ArrayList<>();
            // A missing menuList key yields a MenuInfo with an empty list, not null.
            JSONArray array = object.optJSONArray("menuList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if an entry is not an object, and the catch turns that
                    // into a null result; a missing title becomes an empty string through
                    // optString.
                    items.add(new MenuInfo.MenuItem(array.getJSONObject(i).optString("title")));
                }
            }
            return new MenuInfo(items);
        } catch (Exception e) {
            return null;
        }
    }
}
