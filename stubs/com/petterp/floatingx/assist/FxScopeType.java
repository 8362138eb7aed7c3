// Stand-in for FloatingX's FxScopeType: where the floating window lives (APP: every activity).
// The stand-in keeps it, not acting on it.
package com.petterp.floatingx.assist;

public enum FxScopeType {
    APP
}
