/*
 * Shows a full-screen dialog asking whether to leave the app and reports the choice to a
 * UserAgreementDialog.Listener. Each button dismisses the dialog, calls its callback, and then
 * records a button_click event when analytics is enabled.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.app.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;

public class ConfirmExitDialog {

    /**
     * Full-screen exit confirmation. The exit button dismisses the dialog and then calls
     * onExit(). The think button dismisses it and calls onAgree(). A null listener only skips the
     * callbacks.
     */
    public static void showConfirmExit(final Context context, Map<String, Object> extraInfo, UserAgreementDialog.Listener listener) {
        View alertView = View.inflate(context, R.layout.o〇〇800, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, extraInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertView);
        // Set last, so neither back press nor an outside touch can close the dialog; one of the
        // two buttons must be used.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        TextView think = alertView.findViewById(R.id.〇80O0o〇O);
        TextView exit = alertView.findViewById(R.id.oo08〇o);
        exit.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onExit();
                }

                // Tracking follows the callback, so the exit event is recorded after onExit() has
                // run. page_name is this class's canonical name.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "退出应用");
                    properties.put("page_name", ConfirmExitDialog.class.getCanonicalName());
                    Analytics.getInstance().track(properties);
                }
            }
        }));
        think.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses directly, without the isShowing check that the exit button uses.
                dialog.dismiss();
                if (listener != null) {
                    listener.onAgree();
                }

                // Recorded under the think button's label, after onAgree() has returned.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "再想想");
                    properties.put("page_name", ConfirmExitDialog.class.getCanonicalName());
                    Analytics.getInstance().track(properties);
                }
            }
        }));
    }


}
