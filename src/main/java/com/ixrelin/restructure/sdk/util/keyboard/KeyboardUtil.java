/*
 * Shows or hides the soft keyboard through InputMethodManager, either for the focused view of an
 * Activity or for a view the caller passes in. The Activity variants get the manager from the
 * Activity itself. When nothing has focus, they fall back to a fresh View that is not attached to
 * any window. The View variants go through the application context and return quietly on a null
 * context or a missing manager.
 */
package com.ixrelin.restructure.sdk.util.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void showSoftInput(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        View focusView = act.getCurrentFocus();
        if (focusView == null) {
            focusView = new View(act);
        }
        imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
    }

    public static void showSoftInput(View view, Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        // Making the view focusable and giving it focus first lets it become the input target that
        // showSoftInput acts on.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        View focusView = act.getCurrentFocus();
        if (focusView == null) {
            focusView = new View(act);
        }
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    public static void hideSoftInput(View view, Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
