/*
 * Shows the skin-synthesis rules in a full-screen tracked dialog, using one of two layouts. Both
 * entry points ask AppDataStore, keyed by this class's canonical name, whether back presses and
 * outside taps may cancel the dialog. show adds one close icon that dismisses and, when analytics
 * is enabled, records a button_click event. showWithDismissButtons also calls
 * DialogManager.checkInterstitial and binds four views that only dismiss.
 */
package com.my.app.ui.dialog.skin_synthesis;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.app.R;
import com.my.app.ui.dialog.DialogManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppDataStore;
import unnamed.Analytics;

public class SkinSynthesisRuleDialog {

    public static void show(Context context, Map<String, Object> source) {
        View rootView = View.inflate(context, R.layout.OO8〇O〇O, null);

        Dialog dialog = DialogManager.createTrackedDialog(context, source);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(rootView);
        // When the stored flag is false, this overrides the earlier
        // setCanceledOnTouchOutside(true), so outside taps stop closing the dialog too.
        dialog.setCancelable(AppDataStore.getInstance().isBackEnabled(SkinSynthesisRuleDialog.class.getCanonicalName()));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        ImageView closeButton = rootView.findViewById(R.id.o08oO〇o);
        // Dismisses first and then tracks. The event is built only when Analytics reports it is
        // enabled, and page_name is this class rather than the caller's source.
        closeButton.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("button_name", "关闭");
                properties.put("page_name", SkinSynthesisRuleDialog.class.getCanonicalName());
                Analytics.getInstance().track(properties);
            }
        });
    }

    /**
     * 显示皮肤合成规则弹窗 —— 带多个关闭按钮的变体
     * @param context        上下文
     * @param pageSource     来源页面
     */
    public static void showWithDismissButtons(Context context, Map<String, Object> pageSource) {
        View viewResource = View.inflate(context, R.layout.〇O8OO, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, pageSource);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(viewResource);
        dialog.setCancelable(AppDataStore.getInstance().isBackEnabled(SkinSynthesisRuleDialog.class.getCanonicalName()));
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        DialogManager.checkInterstitial(context);

        ImageView closeBtn = viewResource.findViewById(R.id.O〇8O08OOo);
        // The close icon and the three dismiss views behave the same, since both helpers only call
        // dismiss.
        closeBtn.setOnClickListener(v -> onCloseClick(dialog, v));
        RelativeLayout btn1 = viewResource.findViewById(R.id.OO〇);
        ImageView btn2 = viewResource.findViewById(R.id.O〇80808);
        ImageView btn3 = viewResource.findViewById(R.id.〇8〇〇Oo);
        btn1.setOnClickListener(v -> onDismissClick(dialog, v));
        btn2.setOnClickListener(v -> onDismissClick(dialog, v));
        btn3.setOnClickListener(v -> onDismissClick(dialog, v));
    }

    /**
     * The view argument is ignored, and dismiss is called without the isShowing check that show
     * uses.
     */
    public static void onCloseClick(final Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Same as onCloseClick: it dismisses whichever of the three views was tapped.
     */
    public static void onDismissClick(final Dialog dialog, final View view) {
        dialog.dismiss();
    }

}
