/*
 * Keeps at most one loading dialog app-wide in a static field; opening a new one closes any
 * previous one.
 */
package com.pelrolio.robot.common.tools;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pelrolio.robot.R;

/**
 * 全局唯一的加载对话框
 */
public class ProgressDlgHelper {
    private static ProgressDialog sDialog;

    public static void openDialog(Activity activity) {
        // Closing first keeps an older dialog from staying on screen with no reference left to
        // dismiss it.
        closeDialog();
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage(activity.getString(R.string.dialog_loading));
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void closeDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a repeated close does nothing.
        sDialog = null;
    }
}
