// Stand-in for FloatingX's FxGravity: the side and edge the floating window starts at, with the
// matching android.view.Gravity value.
package com.petterp.floatingx.assist;

import android.view.Gravity;

public enum FxGravity {
    LEFT_OR_TOP(Gravity.LEFT | Gravity.TOP),
    RIGHT_OR_TOP(Gravity.RIGHT | Gravity.TOP),
    LEFT_OR_CENTER(Gravity.LEFT | Gravity.CENTER_VERTICAL),
    RIGHT_OR_CENTER(Gravity.RIGHT | Gravity.CENTER_VERTICAL),
    LEFT_OR_BOTTOM(Gravity.LEFT | Gravity.BOTTOM),
    RIGHT_OR_BOTTOM(Gravity.RIGHT | Gravity.BOTTOM);

    public final int value;

    FxGravity(int value) {
        this.value = value;
    }
}
