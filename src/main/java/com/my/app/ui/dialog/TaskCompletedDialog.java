/*
 * Shows a full-screen task-completed dialog with a close button that only dismisses it and a
 * complete button that dismisses it and then calls Listener.onConfirm.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.app.R;

import java.util.Map;

public class TaskCompletedDialog {

    public static final String TAG = "TaskCompletedDialog";

    /**
     * Dismisses only when the dialog exists and is still showing, so taps after it has closed do
     * nothing.
     */
    public static void dismissDialog(Dialog dialog, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface Listener {
        void onConfirm();
    }

    /**
     * Dismissal comes before onConfirm, so the listener runs with the dialog already closed; with
     * a null listener the tap only dismisses.
     */
    public static void dismissAndNotify(Dialog dialog, Listener listener, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public static void showTaskCompletedDialog(Context context, Map<String, Object> extractedMap, String title, Listener listener) {
        View view = View.inflate(context, R.layout.O0〇8〇0, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, extractedMap);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Coming after setCanceledOnTouchOutside(true), this leaves the two image buttons as the
        // only ways to close the dialog.
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        DialogManager.checkInterstitial(context);

        ImageView iv1 = view.findViewById(R.id.O〇8O08OOo);
        ImageView completeBtn = view.findViewById(R.id.o〇88);

        iv1.setOnClickListener(v -> dismissDialog(dialog, v));
        completeBtn.setOnClickListener(v -> dismissAndNotify(dialog, listener, v));
    }
}
