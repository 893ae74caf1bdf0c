/*
 * Builds and shows two full-screen reward dialogs that label the reward as "x" followed by
 * reward.rewardNum. Each method inflates its own layout and gets a Dialog from
 * DialogManager.createTrackedDialog with the caller's pageSource map. It then sizes the window,
 * shows the dialog and wires the buttons. The refresh variant also calls
 * DialogManager.checkInterstitial and hands both of its buttons to the caller's
 * AddGoldDialog.Listener. The plain variant has no listener and reports each button click to
 * Analytics instead. Every call creates a new dialog, and nothing is kept between calls.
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
import com.my.app.bean.Reward;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.JsonHelper;
import unnamed.Logger;

public class GetGoldDialog {
    /**
     * Log tag used by showRewardDialog when it logs the incoming reward as JSON.
     */
    public static final String TAG = "GetGoldDialog";

    /**
     * 显示奖励弹窗（带刷新功能）
     */
    public static void showRewardWithRefresh(Context context, Map<String, Object> pageSource, Reward reward, AddGoldDialog.Listener listener) {
        // listener may be null; then either button only closes the dialog. reward must not be
        // null, because rewardNum is read after the dialog is already on screen: a rewardNum of 50
        // shows as "x50".
        View contentView = View.inflate(context, R.layout.dialog_get_gold_refresh, null);
        final Dialog targetDialog = DialogManager.createTrackedDialog(context, pageSource);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setContentView(contentView);
        // This runs after setCanceledOnTouchOutside(true), and Dialog checks the cancelable flag
        // before closing on the back key or an outside touch, so neither one closes this dialog;
        // only the buttons do.
        targetDialog.setCancelable(false);
        WindowManager.LayoutParams p = targetDialog.getWindow().getAttributes();
        // MATCH_PARENT on both axes makes the window cover the whole screen instead of wrapping
        // its content.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        targetDialog.getWindow().setAttributes(p);
        targetDialog.show();
        
        // Called only after show(), so it runs while this dialog is already visible.
        DialogManager.checkInterstitial(context);
        
        ((ImageView)contentView.findViewById(R.id.iv_dismiss)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons behave the same way: they close the dialog first and then ask the
                // listener to refresh, so the listener always runs after this dialog is gone.
                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        ((ImageView)contentView.findViewById(R.id.iv_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });


        ((TextView)contentView.findViewById(R.id.tv_reward_num)).setText("x"+reward.rewardNum);
    }

    /**
     * 显示奖励弹窗
     */
    public static void showRewardDialog(Context context, Map<String, Object> pageSource, Reward reward) {
        // The reward is serialized through the shared Gson and logged before anything is inflated,
        // so the log shows the input as it was received.
        Logger.d(TAG, JsonHelper.getInstance().getGson().toJson(reward));
        // The amount label gets "x" plus rewardNum, so 120 becomes "x120". There is no listener
        // here, so neither button reports back to the caller.
        View contentView = View.inflate(context, R.layout.dialog_get_gold, null);
        final Dialog targetDialog = DialogManager.createTrackedDialog(context, pageSource);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setContentView(contentView);
        targetDialog.setCancelable(false);
        WindowManager.LayoutParams p = targetDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        targetDialog.getWindow().setAttributes(p);
        targetDialog.show();

        ((TextView) contentView.findViewById(R.id.tv_reward_amount)).setText("x" + reward.rewardNum);
        
        ((ImageView) contentView.findViewById(R.id.iv_close)).setOnClickListener(new ActivityClickListener(v -> {
            if (targetDialog != null && targetDialog.isShowing()) {
                targetDialog.dismiss();
            }

            // The event map is built only when Analytics is enabled. It records the category, the
            // button's label and this class's canonical name as page_name.
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> pt = new HashMap<>();
                pt.put("category", "button_click");
                pt.put("button_name", "关闭");
                pt.put("page_name", GetGoldDialog.class.getCanonicalName());
                Analytics.getInstance().track(pt);
            }

        }));
        ((RelativeLayout) contentView.findViewById(R.id.rl_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm mirrors close: it dismisses the dialog and then logs under its own
                // button label.
                if (targetDialog != null && targetDialog.isShowing()) {
                    targetDialog.dismiss();
                }

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> pt = new HashMap<>();
                    pt.put("category", "button_click");
                    pt.put("button_name", "确定");
                    pt.put("page_name", GetGoldDialog.class.getCanonicalName());
                    Analytics.getInstance().track(pt);
                }

            }
        });

    }
}
