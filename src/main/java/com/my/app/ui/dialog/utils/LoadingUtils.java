/*
 * Keeps at most one loading dialog alive, tied to the context it was shown for. show and hide each
 * re-post themselves to the main thread when called from elsewhere, so the dialog and owner fields
 * are only read and written there. show always tears down the previous dialog through hide before
 * building a new one, and hide clears both fields so the next show starts fresh. The other show
 * and hide names only forward to these two.
 */
package com.my.app.ui.dialog.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ProgressBar;

import unnamed.AppExecutors;

/**
 * One shared loading dialog: a spinner on a transparent window. Back closes it, an outside tap
 * does not. Calls from other threads are moved to the main thread.
 */
public class LoadingUtils {
    public static volatile LoadingUtils instance;
    /**
     * Null when no dialog has been built or after hide; otherwise the dialog built by the last
     * show.
     */
    public Dialog dialog;
    /**
     * The context passed to the show that built dialog; it is compared by identity to decide
     * whether a repeat show can be skipped.
     */
    public Context owner;

    /**
     * Double-checked locking over the volatile field, so concurrent first calls still create only
     * one instance.
     */
    public static LoadingUtils getInstance() {
        if (instance == null) {
            synchronized (LoadingUtils.class) {
                if (instance == null) {
                    instance = new LoadingUtils();
                }
            }
        }
        return instance;
    }

    public void show(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted runnable calls show again with the same context, which then passes the
            // looper check and runs the body below.
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    show(context);
                }
            });
            return;
        }
        // Nothing is shown for a null context or a finishing Activity; any other context is
        // accepted as it is.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Already showing for this screen: keep it. A dialog left on another screen is replaced.
        if (dialog != null && dialog.isShowing() && owner == context) {
            return;
        }
        // Removes any dialog still up, including one left on another screen, so only one can
        // exist.
        hide();
        owner = context;
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void showLoading(Context context) {
        show(context);
    }

    public void hide() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
            return;
        }
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // The window of a destroyed screen is already gone.
                e.printStackTrace();
            }
            // The fields are cleared even when dismiss threw, so the next show builds a new dialog
            // instead of reusing the failed one.
            dialog = null;
            owner = null;
        }
    }

    public void hideLoading() {
        hide();
    }

    public void dismiss() {
        hide();
    }
}
