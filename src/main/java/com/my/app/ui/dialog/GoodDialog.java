/*
 * Shows a full-screen dialog that asks the user to rate the app, created by
 * DialogManager.createTrackedDialog with the caller's pageSource map. The close icon only
 * dismisses it. The rate text logs the click to Analytics when enabled, opens the app store
 * through AppStoreChecker, and then dismisses.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.app.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.AppStoreChecker;

public class GoodDialog {
    public static void show(Context context, Map<String, Object> pageSource) {
        View contentView = View.inflate(context, R.layout.dialog_good, null);
        final Dialog targetDialog = DialogManager.createTrackedDialog(context, pageSource);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setContentView(contentView);
        // Because this comes after setCanceledOnTouchOutside(true), neither the back key nor an
        // outside touch closes the dialog.
        targetDialog.setCancelable(false);
        WindowManager.LayoutParams p = targetDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        targetDialog.getWindow().setAttributes(p);
        targetDialog.show();

        ((ImageView) contentView.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }
            }
        });

        ((TextView) contentView.findViewById(R.id.tv_rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the only button in the dialog that reports to Analytics. The click is
                // recorded before the store is opened.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> pt = new HashMap<>();
                    pt.put("category", "button_click");
                    pt.put("button_name", "鼓励五星好评");
                    pt.put("page_name", GoodDialog.class.getCanonicalName());
                    Analytics.getInstance().track(pt);
                }

                // The listener captures context, so context must still be usable when the button
                // is tapped.
                AppStoreChecker.openAppStore(context);

                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }
            }
        });
    }
}
