/*
 * Shows a full-screen how-to-play dialog through DialogManager.createTrackedDialog, then calls
 * DialogManager.checkInterstitial once the dialog is visible. Its only control is a close icon.
 * The icon dismisses the dialog and, when Analytics is enabled, records the click.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.app.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.DialogCallback;

public class HowToPlayDialog {

    public static final String TAG = "HowToPlayDialog";
    public static DialogCallback callback;

    public static void show(Context context, Map<String, Object> pageSource) {
        View contentView = View.inflate(context, R.layout.dialog_how_to_play, null);
        final Dialog targetDialog = DialogManager.createTrackedDialog(context, pageSource);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setContentView(contentView);
        // This runs after setCanceledOnTouchOutside(true), so the back key and outside touches
        // leave the dialog open.
        targetDialog.setCancelable(false);
        WindowManager.LayoutParams p = targetDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        targetDialog.getWindow().setAttributes(p);
        targetDialog.show();

        // Called after show(), while this dialog is on screen.
        DialogManager.checkInterstitial(context);

        ((ImageView) contentView.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }



                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> pt = new HashMap<>();
                    pt.put("category", "button_click");
                    pt.put("button_name", "关闭");
                    // page_name here holds the Class object itself, not a String. Whatever
                    // Analytics does with the map receives a Class value.
                    pt.put("page_name", HowToPlayDialog.class);
                    Analytics.getInstance().track(pt);
                }

            }
        });
    }
}
