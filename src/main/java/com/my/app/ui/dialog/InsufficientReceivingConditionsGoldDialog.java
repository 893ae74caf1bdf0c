/*
 * Shows one of two full-screen dialogs whose main action opens AddGoldDialog.showWishCoinDialog.
 * That call gets a new map whose page_source is this class's canonical name. show calls
 * DialogManager.checkInterstitial after showing and uses plain, untracked listeners. One listener
 * object is shared by each pair of views. showWithActions uses its own layout, wraps each handler
 * in ActivityClickListener and reports every click to Analytics when enabled. Every handler in
 * both methods dismisses the dialog it belongs to.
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

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.RewardedAd;

public class InsufficientReceivingConditionsGoldDialog {
    public static RewardedAd rewardAd;

    public static void show(Context context, Map<String, Object> pageSource){
        View contentView = View.inflate(context, R.layout.dialog_insufficient_gold, null);
        final Dialog targetDialog = DialogManager.createTrackedDialog(context, pageSource);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setContentView(contentView);
        // Coming after setCanceledOnTouchOutside(true), this keeps the back key and outside
        // touches from closing the dialog.
        targetDialog.setCancelable(false);
        WindowManager.LayoutParams p = targetDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        targetDialog.getWindow().setAttributes(p);
        targetDialog.show();

        DialogManager.checkInterstitial(context);

        // The dismiss icon and the cancel pair only close the dialog; the go pair is the only path
        // that opens another dialog.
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

        // A single listener object serves both rl_cancel and iv_cancel, so the two views always
        // act the same. The go pair below follows the same pattern.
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
                // The next dialog receives a new map that names this class as page_source, not the
                // pageSource this dialog was opened with. It is opened before this dialog is
                // dismissed.
                Map<String, Object> pt = new HashMap<>();
                pt.put("page_source", InsufficientReceivingConditionsGoldDialog.class.getCanonicalName());
                AddGoldDialog.showWishCoinDialog(context, pt);

                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }
            }
        };

        contentView.findViewById(R.id.rl_go).setOnClickListener(goListener);
        contentView.findViewById(R.id.iv_go).setOnClickListener(goListener);


    }

    /**
     * A variant with its own layout and no checkInterstitial call. Every handler is wrapped in
     * ActivityClickListener.
     */
    public static void showWithActions(Context context, Map<String, Object> pageSource) {
        View contentView = View.inflate(context, R.layout.dialog_insufficient_gold_actions, null);
        final Dialog targetDialog = DialogManager.createTrackedDialog(context, pageSource);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setContentView(contentView);
        // Applied after setCanceledOnTouchOutside(true), so only the buttons close this dialog.
        targetDialog.setCancelable(false);
        WindowManager.LayoutParams p = targetDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        targetDialog.getWindow().setAttributes(p);
        targetDialog.show();

        ((ImageView) contentView.findViewById(R.id.iv_close)).setOnClickListener(new ActivityClickListener(v -> {
            if (targetDialog != null && targetDialog.isShowing()) {
                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }
            }

            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> pt = new HashMap<>();
                pt.put("category", "button_click");
                pt.put("button_name", "关闭");
                // page_name is the Class object rather than its canonical name, the same as in the
                // other events of this method.
                pt.put("page_name", InsufficientReceivingConditionsGoldDialog.class);
                Analytics.getInstance().track(pt);
            }

        }));

        ((TextView) contentView.findViewById(R.id.tv_get_free)).setOnClickListener(new ActivityClickListener(v -> {
            // The free-claim path forwards the same kind of page_source map as the go path in
            // show. It then dismisses this dialog and tracks the click in a separate map, pt1, so
            // pt remains the map that was forwarded.
            Map<String, Object> pt = new HashMap<>();
            pt.put("page_source", InsufficientReceivingConditionsGoldDialog.class.getCanonicalName());
            AddGoldDialog.showWishCoinDialog(context, pt);
            if (targetDialog != null && targetDialog.isShowing()) {
                targetDialog.dismiss();
            }

            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> pt1 = new HashMap<>();
                pt1.put("category", "button_click");
                pt1.put("button_name", "免费领取");
                pt1.put("page_name", InsufficientReceivingConditionsGoldDialog.class);
                Analytics.getInstance().track(pt1);
            }

        }));

        ((TextView) contentView.findViewById(R.id.tv_cancel)).setOnClickListener(new ActivityClickListener(v -> {
            // Cancel differs from close only in the button label it tracks.
            if (targetDialog != null && targetDialog.isShowing()) {
                targetDialog.dismiss();
            }

            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> pt1 = new HashMap<>();
                pt1.put("category", "button_click");
                pt1.put("button_name", "取消");
                pt1.put("page_name", InsufficientReceivingConditionsGoldDialog.class);
                Analytics.getInstance().track(pt1);
            }

        }));


    }
}
