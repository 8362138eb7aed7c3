/*
 * Holds the shared key string used to pass a layout class name through an intent.
 */
package constants;

public class IntentKeys {
    /**
     * Extra holding the class name of the BaseMiLayout that MiActivity hosts.
     */
    public static final String CLASS_KEY = "classKey";
}
