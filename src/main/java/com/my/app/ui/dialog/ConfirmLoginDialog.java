/*
 * Shows a full-screen consent dialog that must be accepted before a login continues. Tapping
 * either text link opens the matching agreement page by name. The image acts as a checkbox that
 * the user toggles. The agree button calls the listener only when that box is selected. Both
 * buttons dismiss the dialog and record a button_click event when analytics is enabled, and the
 * tracked dialog adds its own page enter and exit events.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.ui.activity.ActivityManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.ToastHelper;

/**
 * 确认 登录
 */
public class ConfirmLoginDialog {

    /**
     * Callback fired only from the agree button, and only after the checkbox image is selected.
     */
    public interface Listener {
        void onAgree();
    }

    public static void show(Context context, Map<String, Object> extraParams, Listener listener) {
        View view = View.inflate(context, R.layout.〇O〇〇8O0, null);
        // The returned dialog tracks page_enter on show and page_exit on dismiss, with extraParams
        // merged into both events.
        Dialog dialog = DialogManager.createTrackedDialog(context, extraParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Coming after setCanceledOnTouchOutside(true), this turns cancelling off again. Neither
        // the back key nor an outside tap closes the dialog, so only the two buttons dismiss it.
        dialog.setCancelable(false);
        //获取窗口对象及参数对象
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //设置宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT in both directions makes the window fill the screen, so the layout draws
        // its own dimmed backdrop.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        dialog.show();

        TextView disagreeTv = view.findViewById(R.id.O〇〇o8);
        TextView agreeTv = view.findViewById(R.id.〇0〇88);
        // The image's selected state is the agreement flag. It is toggled on tap and read when
        // agree is pressed.
        ImageView checkBox = view.findViewById(R.id.oo〇);

        TextView ppTv = view.findViewById(R.id.O8oOo80);
        TextView uaTv = view.findViewById(R.id.O88〇8);

        ppTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.startPageByName(context, "隐私政策");
            }
        });
        uaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.startPageByName(context, "用户协议");
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, so two taps bring it back to the layout's starting state.
                checkBox.setSelected(!checkBox.isSelected());
            }
        });


        disagreeTv.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first fires the page_exit event before the disagree click is tracked.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (Analytics.getInstance().isEnabled()){
                    Map<String, Object> params = new HashMap<>();
                    params.put("category", "button_click");
                    params.put("button_name", "不同意");
                    params.put("page_name", ConfirmLoginDialog.class.getCanonicalName());
                    Analytics.getInstance().track(params);
                }
            }
        }));
        agreeTv.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the box is unchecked, a toast appears and the dialog stays open, with no
                // callback and no tracking.
                if (!checkBox.isSelected()) {
                    ToastHelper.show("必须先同意以上协议才能继续");
                    return;
                }

                // The listener runs while the dialog is still showing. Dismissal comes last, so
                // page_exit is recorded after the agree click event.
                if (listener != null) {
                    listener.onAgree();
                }
                if (Analytics.getInstance().isEnabled()){
                    Map<String, Object> params = new HashMap<>();
                    params.put("category", "button_click");
                    params.put("button_name", "同意");
                    params.put("page_name", ConfirmLoginDialog.class.getCanonicalName());
                    Analytics.getInstance().track(params);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }));


    }

}
