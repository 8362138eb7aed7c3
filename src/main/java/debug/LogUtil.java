/*
 * Thin wrappers over Android's Log: d and e pass straight through at debug and error level, and
 * log writes at info level, under the SDK tag prefix when no tag is given.
 */
package debug;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {
    public static final String TAG_PREFIX = "MiGameSDK";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG_PREFIX, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Renders the full trace, causes included, into a string by printing it into an in-memory
     * writer.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
