/*
 * Builds a one-button privacy dialog from string resources and shows it at once. The dialog is not
 * returned, so callers cannot dismiss it themselves.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import res.R;

public class DialogUtils {

    /**
     * 隐私说明弹窗，只有一个按钮；listener 为 null 时点击按钮只关闭弹窗
     */
    public static void showPrivacyDialog(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.com_ht_adsdk_privacy_title)
                .setMessage(R.string.com_ht_adsdk_privacy_text)
                .setPositiveButton(R.string.com_ht_adsdk_privacy_ok, listener)
                .show();
    }
}
