/*
 * Dialog whose show and dismiss check the host first. When the context is null, or is an Activity
 * that is destroyed or finishing, both return without touching the window. Exceptions thrown
 * inside either are caught and dropped, so callers never see them.
 */
package com.ixrelin.esong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        try {
            if (getContext() == null) {
                return;
            }
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                // isDestroyed exists from API 17, so older versions check only isFinishing.
                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
            }

            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            // Dismissing a dialog that is not showing returns at once.
            if (!isShowing()) {
                return;
            }
            if (getContext() == null) {
                return;
            }
            // The same host checks as in show; on a finishing Activity the dialog is left as it
            // is.
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
            }

            super.dismiss();
        } catch (Exception e) {
        }
    }
}
