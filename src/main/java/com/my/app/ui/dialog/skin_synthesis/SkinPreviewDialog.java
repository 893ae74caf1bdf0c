/*
 * Shows a full-screen preview of one card skin with its owned count, the count still needed to
 * synthesize it and artwork chosen by quality, then reports the user's choice through Listener.
 * show first checks the card and fills in a default limit. It then builds, sizes and shows a
 * tracked dialog, and only after that binds the views. Cancel only dismisses, while confirm
 * dismisses and then calls onConfirm. A share icon opens ShareDialog on top of the preview and is
 * shown only when AppConfig.showShareButton is set.
 */
package com.my.app.ui.dialog.skin_synthesis;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.dto.AppCard;
import com.my.app.ui.dialog.DialogManager;
import com.my.app.ui.dialog.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AppConfig;
import unnamed.CardConfig;
import unnamed.ImageLoader;
import unnamed.ToastHelper;

/**
 * 皮肤预览弹窗
 */
public class SkinPreviewDialog {

    public static final String TAG = "SkinPreviewDialog";

    public static CardConfig cardConfig;

    /**
     * 确认回调接口
     */
    public interface Listener {
        /**
         * Runs from the confirm text or button, after the dialog has been dismissed.
         */
        void onConfirm();
    }

    /**
     * 显示皮肤预览弹窗
     * @param context       上下文
     * @param skin          当前皮肤数据
     * @param pageSource    来源页面
     * @param listener      确认回调
     */
    public static void show(Context context, Map<String, Object> pageSource, AppCard skin, Listener listener) {
        // A missing card or owned count shows a toast and returns before anything is inflated, so
        // no dialog appears.
        if (skin == null) {
            ToastHelper.show("数据错误，卡片数据空");
            return;
        }
        if (skin.cardNumNow == null) {
            ToastHelper.show("数据错误，卡片数量空");
            return;
        }
        // A null limit defaults to 3 and is written back into the caller's AppCard, so it stays
        // set after the dialog closes.
        if (skin.cardNumLimit == null) {
            skin.cardNumLimit = 3;
        }

        View rootView = View.inflate(context, R.layout.O8〇〇o0, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, pageSource);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(rootView);
        // This call comes after setCanceledOnTouchOutside(true), which also turns cancelable on.
        // Setting false last means neither back presses nor outside taps close the dialog, which
        // leaves cancel and confirm as the ways out.
        dialog.setCancelable(false);
        // Window attributes are set before show, so the dialog first appears full-screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        DialogManager.checkInterstitial(context);

        // 分享入口，点击弹出分享弹窗
        ImageView shareButton = rootView.findViewById(R.id.〇Ooo88);
        shareButton.setOnClickListener(v -> {
            Map<String, Object> shareSource = new HashMap<>();
            // The share dialog is given this class as its source, not the pageSource passed to
            // show.
            shareSource.put("page_source", SkinPreviewDialog.class.getCanonicalName());
            ShareDialog.show(context, shareSource);
        });
        // The click handler is bound either way, so hiding the icon is what turns sharing off.
        if (AppConfig.showShareButton) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // 控件初始化
        ImageView frameImage = rootView.findViewById(R.id.oo88);
        ImageView iconImage = rootView.findViewById(R.id.〇8O8oo);
        TextView tipText = rootView.findViewById(R.id.oo00Ooo0);
        TextView labelText = rootView.findViewById(R.id.o8〇0);
        TextView countText = rootView.findViewById(R.id.oo〇0);
        TextView limitDivider = rootView.findViewById(R.id.oo〇88OO〇);
        TextView limitCount = rootView.findViewById(R.id.ooo0o〇oo);

        countText.setText(String.format("%d", skin.cardNumNow));

        // 皮肤封面图加载
        ImageView coverImage = rootView.findViewById(R.id.OO〇〇0〇0o);
        ImageLoader.load(coverImage, skin.picture);

        // 背景 RelativeLayout，用于根据品质设置背景 drawable
        RelativeLayout bgLayout = rootView.findViewById(R.id.O0088800);

        // 卡片名称
        TextView nameText = rootView.findViewById(R.id.〇o8OO0);
        nameText.setText(skin.name);

        // 根据当前数量动态显示合成提示
        int needChanges = skin.cardNumLimit - skin.cardNumNow;
        tipText.setText("合成还需" + (needChanges >= 0 ? needChanges : 0) + "张");
        countText.setText(String.valueOf(skin.cardNumNow));
        limitCount.setText(String.valueOf(skin.cardNumLimit));

        // 根据品质设置背景和图标
        if (skin.cardQuality == 4) {
            bgLayout.setBackground(context.getDrawable(R.mipmap.o80O0));
            frameImage.setImageDrawable(context.getDrawable(R.mipmap.O0O〇O8));
            iconImage.setImageDrawable(context.getDrawable(R.mipmap.oo8));
        } else if (skin.cardQuality == 3) {
            bgLayout.setBackground(context.getDrawable(R.mipmap.〇0ooo8));
            frameImage.setImageDrawable(context.getDrawable(R.mipmap.〇8));
            iconImage.setImageDrawable(context.getDrawable(R.mipmap.ooo00O));
        } else if (skin.cardQuality == 2) {
            bgLayout.setBackground(context.getDrawable(R.mipmap.〇0o〇0O0));
            frameImage.setImageDrawable(context.getDrawable(R.mipmap.〇〇O88〇));
            iconImage.setImageDrawable(context.getDrawable(R.mipmap.oo0o88O8));
        } else if (skin.cardQuality == 1) {
            bgLayout.setBackground(context.getDrawable(R.mipmap.o0oo));
            frameImage.setImageDrawable(context.getDrawable(R.mipmap.〇O8〇o008o));
            iconImage.setImageDrawable(context.getDrawable(R.mipmap.O8〇oO〇));
        }

        // 取消按钮/文字点击
        RelativeLayout cancelBtn = rootView.findViewById(R.id.〇8〇O8);
        TextView cancelText = rootView.findViewById(R.id.OO080Oo〇o);
        // One listener serves both the cancel text and its container, so either tap only dismisses
        // and never calls the listener.
        ActivityClickListener cancelListener = new ActivityClickListener(v -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(cancelListener);
        cancelBtn.setOnClickListener(cancelListener);

        // 确认按钮/文字点击
        TextView confirmText = rootView.findViewById(R.id.O8O0〇o〇8);
        RelativeLayout confirmBtn = rootView.findViewById(R.id.〇o8o);
        // Dismisses before notifying, so onConfirm runs with the preview already closed, and a
        // null listener just closes it.
        ActivityClickListener confirmListener = new ActivityClickListener(v -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onConfirm();
            }
        });
        confirmText.setOnClickListener(confirmListener);
        confirmBtn.setOnClickListener(confirmListener);
    }

}
