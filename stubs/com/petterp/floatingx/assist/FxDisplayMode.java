// Stand-in for FloatingX's FxDisplayMode: how the floating window reacts to touch
// (Normal: drag and click, ClickOnly: click only). The stand-in keeps it, not acting on it.
package com.petterp.floatingx.assist;

public enum FxDisplayMode {
    Normal,
    ClickOnly
}
