/*
 * Shows one of two full-screen dialogs whose main action closes the dialog and starts
 * SigninActivityNew. Both methods build the dialog through DialogManager.createTrackedDialog with
 * the caller's pageSource and size it to fill the screen. show calls
 * DialogManager.checkInterstitial after showing and wires plain, untracked listeners, with one
 * listener shared by each pair of views. showWithActions uses its own layout and wraps each
 * handler in ActivityClickListener. When Analytics is enabled, it records the close, cancel and
 * go-to-sign-in clicks.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.ui.activity.signin.SigninActivityNew;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;

public class InsufficientReceivingConditionsSigninDialog {

    public static void show(Context context, Map<String, Object> pageSource) {
        View contentView = View.inflate(context, R.layout.dialog_insufficient_signin, null);
        final Dialog targetDialog = DialogManager.createTrackedDialog(context, pageSource);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setContentView(contentView);
        // Because this follows setCanceledOnTouchOutside(true), the back key and outside touches
        // do not close the dialog.
        targetDialog.setCancelable(false);
        WindowManager.LayoutParams p = targetDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        targetDialog.getWindow().setAttributes(p);
        targetDialog.show();

        DialogManager.checkInterstitial(context);

        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetDialog != null && targetDialog.isShowing()) {
                    if (targetDialog != null && targetDialog.isShowing()) {
                        targetDialog.dismiss();
                    }
                }
            }
        });

        // One listener object is shared by rl_cancel and iv_cancel so that both views act the
        // same. The go pair below uses the same pattern.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }
            }
        };

        contentView.findViewById(R.id.rl_cancel).setOnClickListener(cancelListener);
        contentView.findViewById(R.id.iv_cancel).setOnClickListener(cancelListener);

        View.OnClickListener goListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before startActivity, so it is already gone when the new
                // screen is requested.
                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }

                // The Intent sets no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity
                // context.
                Intent it = new Intent(context, SigninActivityNew.class);
                context.startActivity(it);
            }
        };

        contentView.findViewById(R.id.rl_go).setOnClickListener(goListener);
        contentView.findViewById(R.id.iv_go).setOnClickListener(goListener);


    }

    /**
     * Each tracked event uses a fresh map with category button_click, the button's label, and this
     * Class object as page_name.
     */
    public static void showWithActions(Context context, Map<String, Object> pageSource) {
        View contentView = View.inflate(context, R.layout.dialog_insufficient_signin_actions, null);
        final Dialog targetDialog = DialogManager.createTrackedDialog(context, pageSource);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setContentView(contentView);
        targetDialog.setCancelable(false);
        WindowManager.LayoutParams p = targetDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        targetDialog.getWindow().setAttributes(p);
        targetDialog.show();

        ((ImageView) contentView.findViewById(R.id.iv_close)).setOnClickListener(new ActivityClickListener(v -> {
            if (targetDialog != null && targetDialog.isShowing()) {
                targetDialog.dismiss();
            }

            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> pt = new HashMap<>();
                pt.put("category", "button_click");
                pt.put("button_name", "关闭");
                pt.put("page_name", InsufficientReceivingConditionsSigninDialog.class);
                Analytics.getInstance().track(pt);
            }

        }));

        ((TextView) contentView.findViewById(R.id.tv_cancel_signin)).setOnClickListener(new ActivityClickListener(v -> {
            if (targetDialog != null && targetDialog.isShowing()) {
                targetDialog.dismiss();
            }

            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> pt1 = new HashMap<>();
                pt1.put("category", "button_click");
                pt1.put("button_name", "取消");
                pt1.put("page_name", InsufficientReceivingConditionsSigninDialog.class);
                Analytics.getInstance().track(pt1);
            }

        }));

        ((TextView) contentView.findViewById(R.id.tv_go_signin)).setOnClickListener(new ActivityClickListener(v -> {
            // Same order as the go listener in show: dismiss, then start SigninActivityNew. The
            // click is tracked only after startActivity returns.
            if (targetDialog != null && targetDialog.isShowing()) {
                targetDialog.dismiss();
            }

            Intent it = new Intent(context, SigninActivityNew.class);
            context.startActivity(it);

            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> pt1 = new HashMap<>();
                pt1.put("category", "button_click");
                pt1.put("button_name", "前往签到");
                pt1.put("page_name", InsufficientReceivingConditionsSigninDialog.class);
                Analytics.getInstance().track(pt1);
            }

        }));
    }
}
