/*
 * Shows reward popups in three forms. show hands the reward to GetGoldDialog with no listener.
 * showReward fills the screen with the reward count, and both of its buttons dismiss the dialog
 * and then ask the listener to refresh. showRewardDetail shows the reward's name, count and an
 * icon chosen by rewardKey, and it counts toward the interstitial ad cadence in DialogManager.
 * Every form is built through DialogManager.createTrackedDialog, so showing and dismissing each
 * one records page events.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.bean.Reward;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.NativeAd;

public class CongratsOnTheRewardDialog {

    public static final String TAG = "CongratsOnTheRewardDialog";


    /**
     * Called by showReward after its dialog is dismissed, from either button.
     */
    public interface Listener {

        void onRefresh();
    }


    public static NativeAd ad;


    public static void show(Context context, Map<String, Object> extraParams, Reward reward) {
        // Passing null means the caller gets no refresh callback from this path.
        GetGoldDialog.showRewardWithRefresh(context, extraParams, reward, null);
    }


    public static void showReward(Context context, Reward reward, Listener listener) {
        View view = View.inflate(context, R.layout.o〇8oo〇O8, null);
        // An empty map means the page events carry only category and page_name, with no caller
        // extras.
        Dialog dialog = DialogManager.createTrackedDialog(context, new HashMap<>());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // After setCanceledOnTouchOutside(true), this disables cancelling, so only the two image
        // buttons close the dialog.
        dialog.setCancelable(false);
        //获取窗口对象及参数对象
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //设置宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        dialog.show();


        ImageView cancelIv = view.findViewById(R.id.O〇8O08OOo);

        ImageView getGoldIv = view.findViewById(R.id.O0o8〇0〇oO);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    // Dismissing before the callback means the page_exit event is logged before
                    // the listener refreshes anything.
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });

        getGoldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        TextView rewardNumTv = view.findViewById(R.id.OoO0o〇O〇);
        // The count has a lowercase prefix here, for example a rewardNum of 50 shows "x50". The
        // detail view uses "X".
        rewardNumTv.setText("x" + reward.rewardNum);

    }


    public static void showRewardDetail(Context context, Map<String, Object> extraParams, Reward reward) {
        View view = View.inflate(context, R.layout.ooO00〇O00, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, extraParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        //获取窗口对象及参数对象
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //设置宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        dialog.show();


        // Counts this display toward DialogManager's interstitial cadence and may show an ad on
        // top of the dialog.
        DialogManager.checkInterstitial(context);

        RelativeLayout rl = view.findViewById(R.id.〇8〇O8);
        TextView getGoldTv = view.findViewById(R.id.OO080Oo〇o);
        TextView rewardNameTv = view.findViewById(R.id.O8O〇0O〇);
        TextView rewardNumTv = view.findViewById(R.id.oo008O);
        ImageView closeIv = view.findViewById(R.id.o08oO〇o);
        ImageView rewardImg = view.findViewById(R.id.o8088O00);

        closeIv.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }));
        // A single listener is shared by the container and the button, so tapping either one only
        // dismisses the dialog, with no callback.
        ActivityClickListener l = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        rl.setOnClickListener(l);
        getGoldTv.setOnClickListener(l);
        // Only wish_coin gets a fallback name. Any other key without a name shows no name.
        String alias = reward.rewardName;
        if (alias == null) {
            if ("wish_coin".equals(reward.rewardKey)) {
                alias = "金币";
            }
        }
        // An empty string is shown for keys other than wish_coin that have no name.
        rewardNameTv.setText(alias != null ? alias : "");
        rewardNumTv.setText("X" + reward.rewardNum);
        // Only two keys get an icon. Any other key keeps whatever image the layout declares.
        if ("super_card".equals(reward.rewardKey)) {
            rewardImg.setImageDrawable(context.getDrawable(R.mipmap.o0o00));
        } else if ("wish_coin".equals(reward.rewardKey)) {
            rewardImg.setImageDrawable(context.getDrawable(R.mipmap.O0o));
        }
    }
}
