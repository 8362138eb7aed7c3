/*
 * Reports the build flavour as a constant; the jar-build check always returns false.
 */
package debug;

public class DebugConfig {

    /**
     * Whether this is the jar build of the SDK (it is not).
     */
    public static boolean isJarBuild() {
        return false;
    }
}
