/*
 * Decides whether a call is taken over by a patch. proxy returns a new PatchProxyResult each time.
 * The result is supported and holds the redirect's return value only when a redirect is given and
 * accepts methodNumber; otherwise it is unsupported with a null result.
 */
package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxy {

    /**
     * Not supported unless a redirect is set and it takes the method; then the redirect runs it.
     */
    public static PatchProxyResult proxy(Object[] args, Object receiver, ChangeQuickRedirect redirect,
                                         boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect != null && redirect.isSupported(methodNumber)) {
            result.isSupported = true;
            result.result = redirect.accessDispatch(methodNumber, isStatic ? null : receiver, args);
        }
        return result;
    }
}
