/*
 * A new instance starts unsupported with a null result, and PatchProxy.proxy fills both fields.
 */
package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxyResult {
    /**
     * True when a patch handled the call; result then holds its return value.
     */
    public boolean isSupported;
    public Object result;
}
