// Stand-in for the floating-window library's config: a builder that keeps the settings of one
// floating window. Only FloatWindowManager's show() acts on some of them (see there).
package floating;

import android.app.Activity;
import android.view.View;

import com.petterp.floatingx.assist.FxDisplayMode;
import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.assist.FxScopeType;

public class FloatConfig {

    public Activity context;
    public String tag;
    public int layoutId;
    public boolean enableAnimation;
    public float edgeOffset;
    public boolean enableEdgeAdsorption;
    public boolean enableEdgeRebound;
    public float borderMarginLeft, borderMarginTop, borderMarginRight, borderMarginBottom;
    public FxDisplayMode displayMode;
    public FxGravity gravity;
    public float offsetX, offsetY;
    public View.OnClickListener onClickListener;
    public FxScopeType scopeType;
    public boolean enableLog;
    public String option;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final FloatConfig config = new FloatConfig();

        public Builder setContext(Activity context) {
            config.context = context;
            return this;
        }

        public Builder setTag(String tag) {
            config.tag = tag;
            return this;
        }

        public Builder setLayout(int layoutId) {
            config.layoutId = layoutId;
            return this;
        }

        public Builder setEnableAnimation(boolean enable) {
            config.enableAnimation = enable;
            return this;
        }

        public Builder setEdgeOffset(float edgeOffset) {
            config.edgeOffset = edgeOffset;
            return this;
        }

        public Builder setEnableEdgeAdsorption(boolean enable) {
            config.enableEdgeAdsorption = enable;
            return this;
        }

        public Builder setEnableEdgeRebound(boolean enable) {
            config.enableEdgeRebound = enable;
            return this;
        }

        public Builder setBorderMargin(float left, float top, float right, float bottom) {
            config.borderMarginLeft = left;
            config.borderMarginTop = top;
            config.borderMarginRight = right;
            config.borderMarginBottom = bottom;
            return this;
        }

        public Builder setDisplayMode(FxDisplayMode displayMode) {
            config.displayMode = displayMode;
            return this;
        }

        public Builder setGravity(FxGravity gravity) {
            config.gravity = gravity;
            return this;
        }

        public Builder setOffsetXY(float x, float y) {
            config.offsetX = x;
            config.offsetY = y;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            config.onClickListener = listener;
            return this;
        }

        public Builder setScopeType(FxScopeType scopeType) {
            config.scopeType = scopeType;
            return this;
        }

        public Builder setEnableLog(boolean enable) {
            config.enableLog = enable;
            return this;
        }

        public Builder setOption(String option) {
            config.option = option;
            return this;
        }

        public FloatConfig build() {
            return config;
        }
    }
}
