/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * with each public method fixing only the type string.
 */
package resource;

import android.content.Context;

/**
 * Resource ids by name, from the app's own package.
 */
public class ResUtil {

    /**
     * getIdentifier returns 0 when no resource has that name and type, so callers get 0 for an
     * unknown name rather than an exception.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
