/*
 * Builds two full-screen exit prompts whose buttons dismiss the dialog and then report the choice
 * through a Listener: the take control calls onConfirm, the exit control calls onCancel, and the
 * close icon only dismisses. showExitDialog counts each showing in AppDataStore under this class's
 * canonical name. On every even count it loads an interstitial through AdManager and shows it at
 * once if it is ready. showSimpleExitDialog reads the same counter without raising it and also
 * calls DialogManager.checkInterstitial. The ad loaded last by either method is kept in one shared
 * static field.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.my.app.R;

import java.util.Map;

import unnamed.AdListener;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.AppDataStore;
import unnamed.InterstitialAd;

public class ExitDialog {
    public static final String TAG = "ExitDialog";
    /**
     * Shared by both show methods; each even-count showing overwrites it with a newly loaded ad,
     * and it stays null until the first such load.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Returns whatever the most recent even-count showing loaded, which may be null or an ad that
     * was not ready to show.
     */
    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Both callbacks run only after the dialog has been dismissed by the matching control.
     */
    public interface Listener {

        void onConfirm();

        void onCancel();
    }

    /**
     * 显示福利退出弹窗
     */
    public static void showExitDialog(Context context, Map<String, Object> trackParams, ExitDialog.Listener listener) {
        View customView = View.inflate(context, R.layout.o〇, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, trackParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(customView);
        // Coming after setCanceledOnTouchOutside, setCancelable(false) switches cancelling back
        // off, so neither back presses nor outside taps close the dialog; only its own controls
        // dismiss it.
        dialog.setCancelable(false);
        // The window size is set after setContentView and before show, so the dialog covers the
        // whole screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        // The counter is incremented right after showing and before it is read below, so the first
        // call sees 1 and skips the ad, and the second sees 2 and shows it.
        AppDataStore.getInstance().incrementPageEnterTimes(ExitDialog.class.getCanonicalName());

        TextView titleTxt = (TextView) customView.findViewById(R.id.〇o080);

        TextView takeTxt = (TextView) customView.findViewById(R.id.〇8〇o8);
        TextView exitTxt = (TextView) customView.findViewById(R.id.oo08〇o);

        ImageView closeImg = (ImageView) customView.findViewById(R.id.o08oO〇o);

        String title = "有金币福利未领取\n最高可获得1000金币";
        SpannableString spannableString = new SpannableString(title);
        // The span only restyles text; its onClick is empty, so tapping the highlighted range does
        // nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#eb7600"));
                ds.setUnderlineText(false);
            }
        };
        // Offsets 14 to 20 pick out 1000金币 in the 20-character title: eight characters, the
        // newline at index 8, 最高可获得 at 9 to 13, then the digits at 14 to 17 and 金币 ending at index
        // 19.
        spannableString.setSpan(clickableSpan, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTxt.setText(spannableString);

        // Dismisses first, then reports onConfirm; the isShowing check skips dismiss when the
        // dialog is already gone.
        takeTxt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        exitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // 点击关闭事件
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses; the listener hears neither onConfirm nor onCancel.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // The value is read back after the increment above, so with counts 1, 2, 3, 4 the ad
        // branch runs on 2 and 4; the > 0 test keeps a zero count from counting as even.
        int pageEnterTimes = AppDataStore.getInstance().getPageEnterTimes(ExitDialog.class.getCanonicalName());
        if (pageEnterTimes > 0 && pageEnterTimes % 2 == 0) {
            // Closing or failing the ad shows nothing more, whether or not the exit dialog is up.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailed() {
                }
            };
            // loadInterstitialAd may return null; the ad is shown only if it is already ready when
            // the call returns, otherwise nothing is shown now and the instance stays in the
            // static field.
            interstitialAd = AdManager.getInstance().loadInterstitialAd(context,
                    AdConfig.getInstance().getAdUnitId(AdType.INTERSTITIALFULL, "退出"), adListener);
            if (interstitialAd != null) {
                if (interstitialAd.isReady()) {
                    interstitialAd.show(context);
                }
            }
        }



    }

    /**
     * 显示简单福利退出弹窗
     */
    public static void showSimpleExitDialog(Context context, Map<String, Object> trackParams, ExitDialog.Listener listener) {
        View customView = View.inflate(context, R.layout.o〇〇, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, trackParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(customView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        // Unlike showExitDialog, this method never increments the page counter, and it runs
        // DialogManager.checkInterstitial in addition to the even-count check below.
        DialogManager.checkInterstitial(context);

        RelativeLayout takeRly = (RelativeLayout) customView.findViewById(R.id.oOO8oOo〇);
        RelativeLayout exitRly = (RelativeLayout) customView.findViewById(R.id.O8〇o0);

        ImageView closeImg = (ImageView) customView.findViewById(R.id.O〇8O08OOo);

        // Same order as the full dialog: dismiss, then onConfirm.
        takeRly.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        exitRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // 点击关闭事件
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The count here is whatever showExitDialog last stored; if that method has never run, it
        // is 0 and no ad loads, and repeated simple showings keep getting the same answer.
        int pageEnterTimes = AppDataStore.getInstance().getPageEnterTimes(ExitDialog.class.getCanonicalName());
        if (pageEnterTimes > 0 && pageEnterTimes % 2 == 0) {
            AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailed() {
                }
            };
            interstitialAd = AdManager.getInstance().loadInterstitialAd(context,
                    AdConfig.getInstance().getAdUnitId(AdType.INTERSTITIALFULL, "退出"), adListener);
            if (interstitialAd != null) {
                if (interstitialAd.isReady()) {
                    interstitialAd.show(context);
                }
            }
        }
    }
}
