package floatutils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /**
     * Detaches the view from its parent, if it has one. A null view is ignored.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
