/*
 * Shows a full-screen network-error dialog. Its single confirm row dismisses the dialog and then
 * calls the caller's Listener, if one was given.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.my.app.R;

import java.util.Map;

public class NetworkErrorDialog {
    /**
     * params goes unchanged to createTrackedDialog. listener may be null, in which case confirming
     * only dismisses the dialog.
     */
    public static void showWithConfirm(Context context, Map<String, Object> params, Listener listener) {
        View view = View.inflate(context, R.layout.dialog_network_error, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Set after the outside-touch flag, this stops both the back key and outside taps from
        // closing the dialog, so the confirm row is the way out.
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        RelativeLayout confirm = view.findViewById(R.id.rl_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Called from the confirm click, right after the dialog is dismissed.
     */
    public interface Listener {
        void onConfirm();
    }
}
