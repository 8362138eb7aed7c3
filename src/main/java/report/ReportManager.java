/*
 * Reporting only writes the record's toString text to the debug log under a tag built from
 * LogUtil.TAG_PREFIX.
 */
package report;

import debug.LogUtil;

/**
 * 上报：只写日志
 */
public class ReportManager {
    public static final String TAG = LogUtil.TAG_PREFIX + ".Report";

    public static void report(ReportData data) {
        LogUtil.d(TAG, "report " + data);
    }
}
