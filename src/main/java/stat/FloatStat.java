/*
 * Sends float-window and menu events through ReportManager, each as a ReportData with the fixed
 * PAGE and CATEGORY and a per-event code.
 */
package stat;

import report.ReportData;
import report.ReportManager;
import session.SessionStatInfo;

/**
 * 浮窗统计
 */
public class FloatStat {
    public static final String PAGE = "game_main";
    public static final String CATEGORY = "mifloat_stat";

    /**
     * Starts as null, is process-wide, and is replaced on every setSessionInfo call.
     */
    private static SessionStatInfo sessionInfo;

    public static void setSessionInfo(SessionStatInfo info) {
        sessionInfo = info;
    }

    public static void reportFloatShow() {
        report("float_show");
    }

    public static void reportFloatClose() {
        report("float_close");
    }

    public static void reportMenuShow() {
        report("menu_show");
    }

    private static void report(String code) {
        ReportManager.report(new ReportData.Builder().setPage(PAGE).setCategory(CATEGORY).setCode(code).build());
    }
}
