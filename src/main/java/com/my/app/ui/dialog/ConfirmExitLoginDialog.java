/*
 * Asks the user to confirm logging out, in a full-screen dialog that neither back press nor an
 * outside touch can close. Confirming sends the logout request on a background thread. On success
 * it dismisses the dialog, clears stored app data, finishes the calling activity and MainActivity,
 * and ends the process. On failure it only shows the error and leaves the dialog open.
 */
package com.my.app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.Analytics;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.ToastHelper;

public class ConfirmExitLoginDialog {


    /**
     * Logout confirmation. The cancel view only dismisses the dialog and is tracked as cancel; the
     * confirm view performs the logout.
     */
    public static void showConfirmExitLogin(final Context context, Map<String, Object> extraInfo) {
        View alertView = View.inflate(context, R.layout.o80, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, extraInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        TextView confirm = alertView.findViewById(R.id.〇80O0o〇O);
        TextView cancel = alertView.findViewById(R.id.oo08〇o);
        cancel.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Cancel changes nothing but the dialog's visibility, then records its click.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "取消");
                    properties.put("page_name", ConfirmExitLoginDialog.class.getCanonicalName());
                    Analytics.getInstance().track(properties);
                }
            }
        }));
        confirm.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Everything after the request runs inside this background task, once logout() has
                // returned its result.
                AppExecutors.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ApiError error = ApiClient.getInstance().logout().getError();
                        if (error != null) {
                            ToastHelper.show(error.getMessage());
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Stored data is cleared before the activities finish. context must be
                            // an Activity for the cast on the next line.
                            AppDataStore.getInstance().clear();
                            ((Activity) context).finish();
                            MainActivity.getInstance().finish();
                            // System.exit(0) ends the whole process right after both activities
                            // are asked to finish.
                            System.exit(0);
                        }
                    }
                });

                // Tracking runs straight after the click, before the background logout completes,
                // so the confirm event is recorded whether or not the logout succeeds.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "确定");
                    properties.put("page_name", ConfirmExitLoginDialog.class.getCanonicalName());
                    Analytics.getInstance().track(properties);
                }
            }
        }));
    }

}
