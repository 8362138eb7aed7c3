package com.xiaomi.gamecenter.sdk.robust;

/**
 * 热修复入口: a patch that takes over methods by their number.
 */
public interface ChangeQuickRedirect {

    /**
     * Whether this patch handles the method with the given number.
     */
    boolean isSupported(int methodNumber);

    /**
     * Runs the patched method. receiver is null for a static method.
     */
    Object accessDispatch(int methodNumber, Object receiver, Object[] args);
}
