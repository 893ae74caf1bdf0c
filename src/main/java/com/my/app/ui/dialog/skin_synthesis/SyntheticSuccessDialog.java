/*
 * Builds and shows two full-screen dialogs that present a GiftDetail's picture, a quality image or
 * frame, and in one case its name. Each show method follows the same order: inflate the layout,
 * get a dialog from DialogManager.createTrackedDialog with the caller's dialogInfo, configure the
 * window, show it, then bind views and attach click handlers. Every button dismisses the dialog if
 * it is still showing. The confirm buttons also call PrizeRecordDialog.refreshCurrentStatus
 * afterwards. Only the success dialog records analytics clicks and calls
 * DialogManager.checkInterstitial.
 */
package com.my.app.ui.dialog.skin_synthesis;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.bean.GiftDetail;
import com.my.app.ui.dialog.DialogManager;
import com.my.app.ui.dialog.PrizeRecordDialog;
import com.my.app.ui.view.CardUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.ImageLoader;

/**
 * 合成成功弹窗
 *
 */
public class SyntheticSuccessDialog {

    /**
     * Maps cardQuality 1 to 4 onto four fixed mipmap drawables, for example 3 selects
     * R.mipmap.ooo00O. Any other value leaves the view's current image unchanged.
     * showSynthesisRewardDialog calls it, and NewAdapter1 repeats the same mapping for AppCard.
     */
    public static void setCardQualityImage(Context context, GiftDetail giftDetail, ImageView qualityView) {
        if (giftDetail.cardQuality == 1) {
            qualityView.setImageDrawable(context.getResources().getDrawable(R.mipmap.O8〇oO〇));
        } else if (giftDetail.cardQuality == 2) {
            qualityView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo0o88O8));
        } else if (giftDetail.cardQuality == 3) {
            qualityView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ooo00O));
        } else if (giftDetail.cardQuality == 4) {
            qualityView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo8));
        }
    }

    /**
     * Shows the full-screen synthesis success dialog. giftDetail must be non-null, because its
     * picture, cardQuality and name are read without a check.
     */
    public static void showSynthesisSuccessDialog(Context context, Map<String, Object> dialogInfo, GiftDetail giftDetail) {
        Dialog dialog;
        View mView = null;
        ImageView pictureView, select_qua_background;
        String url;
        TextView select_qua_name;
        mView = View.inflate(context, R.layout.〇o8〇0, null);
        dialog = DialogManager.createTrackedDialog(context, dialogInfo);
        // The order matters: setCancelable(false) comes after this call, so neither back presses
        // nor outside touches cancel the dialog and only its buttons close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mView);
        dialog.setCancelable(false);
        // The width and height are forced to MATCH_PARENT after setContentView so the dialog fills
        // the screen instead of wrapping its content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        // This runs only after show(), so it sees the dialog already on screen.
        DialogManager.checkInterstitial(context);

        // The close button dismisses first and then logs a button_click event whose page_name is
        // this class's canonical name. Nothing is logged while analytics is disabled.
        mView.findViewById(R.id.o08oO〇o).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a second tap from dismissing a dialog that is already
                // gone.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "关闭");
                    properties.put("page_name", SyntheticSuccessDialog.class.getCanonicalName());
                    Analytics.getInstance().track(properties);
                }
            }
        });

        pictureView = mView.findViewById(R.id.OO〇〇0〇0o);
        select_qua_background = mView.findViewById(R.id.OOOoo〇〇〇);
        url = giftDetail.picture;
        ImageLoader.loadImage(pictureView, url);
        // This dialog frames the picture through CardUtils from cardQuality, while the reward
        // dialog uses setCardQualityImage instead.
        CardUtils.setCardFrame(select_qua_background, giftDetail.cardQuality);
        select_qua_name = mView.findViewById(R.id.O〇0O8o8o);
        select_qua_name.setText(giftDetail.name);

        mView.findViewById(R.id.〇8).setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The status refresh runs after the dismiss on every confirm tap, whether or not
                // analytics is enabled.
                PrizeRecordDialog.refreshCurrentStatus();
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "知道了");
                    properties.put("page_name", SyntheticSuccessDialog.class.getCanonicalName());
                    Analytics.getInstance().track(properties);
                }
            }
        }));

    }

    /**
     * Shows the reward variant with the same window setup as the success dialog, but with no name
     * text, no analytics and no interstitial check. giftDetail must be non-null, because its
     * picture and cardQuality are read without a check.
     */
    public static void showSynthesisRewardDialog(Context context, Map<String, Object> dialogInfo, GiftDetail giftDetail) {
        Dialog dialog;
        View mView = null;
        ImageView pictureView, SynthesisReward_prizeImage;
        String url;
        ImageView dialog_close,SynthesisReward_prize_button;
        mView = View.inflate(context, R.layout.〇088O, null);
        dialog = DialogManager.createTrackedDialog(context, dialogInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        SynthesisReward_prize_button = mView.findViewById(R.id.o8o〇〇O〇8O);
        SynthesisReward_prizeImage = mView.findViewById(R.id.oO);
        pictureView = mView.findViewById(R.id.o〇);
        dialog_close = mView.findViewById(R.id.O〇8O08OOo);
        url = giftDetail.picture;
        ImageLoader.loadImage(pictureView, url);
        // Quality values outside 1 to 4 leave the layout's own image in this view.
        setCardQualityImage(context, giftDetail, SynthesisReward_prizeImage);

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Unlike the close button, this one also refreshes PrizeRecordDialog's status after
        // dismissing.
        SynthesisReward_prize_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                PrizeRecordDialog.refreshCurrentStatus();
            }
        });

    }

}
