// Stand-in for the floating-window library's manager. Plain: show() inflates the config's layout
// into the activity's content FrameLayout at the config's gravity, with the Y offset as a top
// margin (a bottom margin of its absolute value for the bottom gravities) and the click listener.
// The other settings are kept in the config, not acted on. The view is added once the main looper
// runs again, so a game that sets its content view after super.onCreate keeps it.
package floatwindow;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import floating.FloatConfig;

public class FloatWindowManager {

    private final FloatConfig config;

    private FloatWindowManager(FloatConfig config) {
        this.config = config;
    }

    public static FloatWindowManager create(FloatConfig config) {
        return new FloatWindowManager(config);
    }

    public void show() {
        FrameLayout content = config.context.findViewById(android.R.id.content);
        View view = LayoutInflater.from(config.context).inflate(config.layoutId, content, false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = config.gravity.value;
        int offsetY = (int) config.offsetY;
        if ((config.gravity.value & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            params.bottomMargin = Math.abs(offsetY);
        } else {
            params.topMargin = offsetY;
        }

        view.setOnClickListener(config.onClickListener);
        new Handler(Looper.getMainLooper()).post(() -> content.addView(view, params));
    }
}
