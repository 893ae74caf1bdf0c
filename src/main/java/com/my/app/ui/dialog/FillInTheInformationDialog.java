/*
 * Shows a full-screen form that collects a QQ number and a phone number for an AppCard and submits
 * them to the server. Both show methods validate the trimmed inputs on the main thread, then run
 * ApiClient.submitInfo synchronously on an AppExecutors worker. On a null ApiError they post back
 * to the main thread to open SubmittedSuccessfullyDialog and dismiss the form; a non-null error is
 * shown as a toast and the form stays open. show uses one layout and calls
 * DialogManager.checkInterstitial. showWithTracking uses another layout, skips that check, and
 * records an analytics event when its close icon is tapped.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.dto.AppCard;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.AppExecutors;
import unnamed.MainThreadHelper;
import unnamed.StringUtils;
import unnamed.ToastHelper;

public class FillInTheInformationDialog {
    public static final String TAG = "FillInTheInformationDia";

    public static void show(Context context, Map<String, Object> trackParams, AppCard appCard) {

        View customView = View.inflate(context, R.layout.OO, null);

        Dialog dialog = DialogManager.createTrackedDialog(context, trackParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(customView);
        // Coming after setCanceledOnTouchOutside, setCancelable(false) switches cancelling back
        // off, so back presses and outside taps leave the form open.
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        // Only this variant calls checkInterstitial; showWithTracking does not.
        DialogManager.checkInterstitial(context);

        // 点击关闭事件
        ImageView closeImg = (ImageView) customView.findViewById(R.id.O〇8O08OOo);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards whatever was typed and sends nothing.
                dialog.dismiss();
            }
        });

        // 输入框
        EditText qqEdt = (EditText) customView.findViewById(R.id.〇oO);
        EditText phoneEdt = (EditText) customView.findViewById(R.id.〇o0〇o0);

        TextView openBtn = (TextView) customView.findViewById(R.id.oOo8O);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed first, so entries of only whitespace count as empty; QQ is
                // checked before phone, so with both fields empty only the QQ prompt appears.
                String qq = qqEdt.getText().toString().trim();
                String phone = phoneEdt.getText().toString().trim();
                if (StringUtils.isEmpty(qq)) {
                    ToastHelper.show("请输入QQ");
                    return;
                }
                if (StringUtils.isEmpty(phone)) {
                    ToastHelper.show("请输入手机号");
                    return;
                }
                // 申请
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // execute() blocks this worker thread until the request finishes; a null
                        // result means success, and a non-null ApiError carries the message for
                        // the toast.
                        ApiError result = ApiClient.getInstance().submitInfo(appCard.id, qq, phone).execute();
                        if (result != null) {
                            ToastHelper.show(result.getMessage());
                        } else {
                            // Opening the next dialog and dismissing this one touch views, so both
                            // steps are posted to the main thread.
                            MainThreadHelper.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // 弹出申请成功窗口
                                    Map<String, Object> trackParams = new HashMap<>();
                                    // This fresh map shadows the trackParams parameter, so the
                                    // success dialog is tagged with this class as page_source
                                    // rather than with the caller's params.
                                    trackParams.put("page_source", FillInTheInformationDialog.class.getCanonicalName());
                                    // The success dialog is opened before this form is dismissed.
                                    SubmittedSuccessfullyDialog.showSubmittedDialog(context, trackParams);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    public static void showWithTracking(Context context, Map<String, Object> trackParams, AppCard appCard) {


        View customView = View.inflate(context, R.layout.O〇O, null);

        Dialog dialog = DialogManager.createTrackedDialog(context, trackParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(customView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        // 输入框
        EditText qqEdt = (EditText) customView.findViewById(R.id.〇oO);
        EditText phoneEdt = (EditText) customView.findViewById(R.id.〇o0〇o0);

        // 点击关闭事件
        ImageView closeImg = (ImageView) customView.findViewById(R.id.o08oO〇o);
        closeImg.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes before tracking, and the close event is sent only when
                // Analytics reports tracking enabled.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (Analytics.getInstance().isTrackingEnabled()) {
                    // A new local map for the event, separate from the window LayoutParams named
                    // params in the enclosing method.
                    Map<String, Object> params = new HashMap<>();
                    params.put("category", "button_click");
                    params.put("button_name", "关闭");
                    params.put("page_name", FillInTheInformationDialog.class.getCanonicalName());
                    Analytics.getInstance().track(params);
                }
            }
        }));

        // Here the submit control is a RelativeLayout rather than a TextView, but its click
        // handler matches the one in show step for step.
        RelativeLayout openBtn = (RelativeLayout) customView.findViewById(R.id.〇8);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qq = qqEdt.getText().toString().trim();
                String phone = phoneEdt.getText().toString().trim();
                if (StringUtils.isEmpty(qq)) {
                    ToastHelper.show("请输入QQ");
                    return;
                }
                if (StringUtils.isEmpty(phone)) {
                    ToastHelper.show("请输入手机号");
                    return;
                }
                // 申请
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiError result = ApiClient.getInstance().submitInfo(appCard.id, qq, phone).execute();
                        if (result != null) {
                            ToastHelper.show(result.getMessage());
                        } else {
                            MainThreadHelper.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // 弹出申请成功窗口
                                    Map<String, Object> trackParams = new HashMap<>();
                                    trackParams.put("page_source", FillInTheInformationDialog.class.getCanonicalName());
                                    // As in show, the success dialog gets its own page_source map
                                    // and opens before this form is dismissed.
                                    SubmittedSuccessfullyDialog.showSubmittedDialog(context, trackParams);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
    }
}
