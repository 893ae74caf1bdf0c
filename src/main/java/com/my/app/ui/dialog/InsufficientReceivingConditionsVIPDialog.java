/*
 * Shows two full-screen "conditions not met" dialogs. Each is built through
 * DialogManager.createTrackedDialog with the caller's map and stretched to fill the window.
 * showVipDialog also calls DialogManager.checkInterstitial once the dialog is showing. Its close
 * icon and charge row dismiss the dialog, while its shopping row opens a page by name and leaves
 * the dialog up. showTrackedDialog routes its close icon and cancel text through
 * ActivityClickListener; each dismisses the dialog and then sends a button-click event to
 * Analytics when Analytics is enabled. The two methods share no state, and every call builds its
 * own view and dialog.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.ui.activity.ActivityManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;

public class InsufficientReceivingConditionsVIPDialog {

    /**
     * context must be able to inflate and show a dialog. param is handed unchanged to
     * createTrackedDialog.
     */
    public static void showVipDialog(final Context context, Map<String, Object> param) {

        final View contentView = View.inflate(context, R.layout.dialog_vip_insufficient, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, param);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        // Because setCancelable(false) comes after setCanceledOnTouchOutside(true), neither the
        // back key nor a touch outside closes the dialog. It closes only through the click
        // handlers below.
        dialog.setCancelable(false);
        // The window attributes are changed after setContentView and before show, so the dialog is
        // MATCH_PARENT in both directions when it first appears.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        // Runs after show, with the same context that built the dialog.
        DialogManager.checkInterstitial(context);

        ImageView btnClose = contentView.findViewById(R.id.iv_vip_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    if (dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });

        RelativeLayout eyeCheckChargeLL = contentView.findViewById(R.id.rl_check_charge);
        ImageView eyeCheckChargeIV = contentView.findViewById(R.id.iv_check_charge);
        RelativeLayout eyeShoppingLL = contentView.findViewById(R.id.rl_shopping);
        ImageView eyeShoppingIV = contentView.findViewById(R.id.iv_shopping);

        // One listener serves both the charge row and its icon, so a tap on either one dismisses
        // the dialog.
        View.OnClickListener backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        eyeCheckChargeLL.setOnClickListener(backClick);
        eyeCheckChargeIV.setOnClickListener(backClick);


        // Opens the named page without dismissing the dialog, so the dialog is still showing
        // afterwards unless something else closes it.
        View.OnClickListener welfareClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.startPageByName(context, "福利");
            }
        };
        eyeShoppingLL.setOnClickListener(welfareClick);
        eyeShoppingIV.setOnClickListener(welfareClick);
    }

    public static void showTrackedDialog(final Context context, Map<String, Object> param) {

        final View contentView = View.inflate(context, R.layout.dialog_insufficient_conditions, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, param);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // The event map is built only when Analytics reports enabled. page_name holds this
                // class object, not a string, and button_name holds the close label.
                if(Analytics.getInstance().isEnabled()){
                    Map<String,Object> par = new HashMap<>();
                    par.put("category","button_click");
                    par.put("button_name","关闭");
                    par.put("page_name",InsufficientReceivingConditionsVIPDialog.class);
                    Analytics.getInstance().track(par);
                }
            }
        }));

        // 取消按钮
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // Same event as the close icon; only the button_name label differs.
                if(Analytics.getInstance().isEnabled()){
                    Map<String,Object> par = new HashMap<>();
                    par.put("category","button_click");
                    par.put("button_name","取消");
                    par.put("page_name",InsufficientReceivingConditionsVIPDialog.class);
                    Analytics.getInstance().track(par);
                }
            }
        }));

    }


}
