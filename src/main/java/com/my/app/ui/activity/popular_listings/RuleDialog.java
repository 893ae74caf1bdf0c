/*
 * Shows two full-screen rule dialogs, each built the same way: inflate a layout, get a dialog from
 * DialogManager.createTrackedDialog with the caller's params, stretch its window to the whole
 * screen, show it, then make a close image dismiss it. The dialog is set not cancelable, so the
 * close image is the way to dismiss it. Only showRuleDialog also records a button_click analytics
 * event when closed.
 */
package com.my.app.ui.activity.popular_listings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.app.R;
import com.my.app.ui.dialog.DialogManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;

public class RuleDialog {
    public static void showFullScreenDialog(Context context, Map<String, Object> params) {
        View view = View.inflate(context, R.layout.o8o〇〇O〇8O, null);
        Dialog ruleDialog = DialogManager.createTrackedDialog(context, params);
        ruleDialog.setCanceledOnTouchOutside(true);
        ruleDialog.setContentView(view);
        // Called after setCanceledOnTouchOutside(true); with cancelable false, Dialog ignores both
        // the back key and outside touches, so only the close image dismisses it.
        ruleDialog.setCancelable(false);
        WindowManager.LayoutParams attributes = ruleDialog.getWindow().getAttributes();
        // -1 is WindowManager.LayoutParams.MATCH_PARENT, so the window fills the screen in both
        // directions.
        attributes.width = -1;
        attributes.height = -1;
        ruleDialog.getWindow().setAttributes(attributes);
        ruleDialog.show();
        ImageView imgvRuleDetailClose = view.findViewById(R.id.O〇8O08OOo);
        imgvRuleDetailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check makes a second tap after dismissal do nothing.
                if (ruleDialog != null && ruleDialog.isShowing()) {
                    ruleDialog.dismiss();
                }
            }
        });
    }

    public static void showRuleDialog(Context context, Map<String, Object> params) {
        View view = View.inflate(context, R.layout.O〇OOO, null);
        Dialog ruleDialog = DialogManager.createTrackedDialog(context, params);
        ruleDialog.setCanceledOnTouchOutside(true);
        ruleDialog.setContentView(view);
        ruleDialog.setCancelable(false);
        WindowManager.LayoutParams attributes = ruleDialog.getWindow().getAttributes();
        // -1 is MATCH_PARENT for both width and height, giving a full-screen window.
        attributes.width = -1;
        attributes.height = -1;
        ruleDialog.getWindow().setAttributes(attributes);
        ruleDialog.show();
        ImageView imgvRuleClose = view.findViewById(R.id.o08oO〇o);
        imgvRuleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ruleDialog != null && ruleDialog.isShowing()) {
                    ruleDialog.dismiss();
                }

                // This is a new map that shadows the method's params, so the map given to
                // createTrackedDialog is left unchanged.
                Map<String, Object> params = new HashMap<>();
                params.put("category", "button_click");
                params.put("page_name", RuleDialog.class.getCanonicalName());
                params.put("button_name", "关闭");
                // Unlike the activity's buttons, this event is sent without checking
                // Analytics.isEnabled().
                Analytics.getInstance().trackEvent(params);
            }
        });
    }

}
