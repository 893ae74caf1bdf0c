/*
 * Shows a full-screen dialog with customer-service QQ and QQ-group contacts taken from the
 * GlobalInfo in AppDataStore. Each contact has a button that copies its value to the system
 * clipboard, and two other buttons close the dialog. When GlobalInfo is null the texts keep their
 * layout content and the copy buttons do nothing.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.bean.GlobalInfo;

import java.util.Map;

import unnamed.AdLoader;
import unnamed.AppDataStore;
import unnamed.ToastUtils;

public class SubmittedSuccessfullyDialog {


    public static final String TAG = "SubmittedSuccessfullyDi";

    public static AdLoader adLoader;

    public static void showSubmittedDialog(Context context, Map<String, Object> extractedMap) {
        View view = View.inflate(context, R.layout.O0Oo〇OO, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, extractedMap);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Set after setCanceledOnTouchOutside(true), this stops outside-touch and back-press
        // cancellation, so only the buttons close the dialog.
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        DialogManager.checkInterstitial(context);

        TextView qq = view.findViewById(R.id.O0O8O00);
        TextView qqGroup = view.findViewById(R.id.〇O8oo〇8o8);
        ImageView copyQQ = view.findViewById(R.id.〇o8OOoO0);
        ImageView copyQQGroup = view.findViewById(R.id.〇80o);
        ImageView iv1 = view.findViewById(R.id.oOo8O);
        ImageView completeBtn = view.findViewById(R.id.O〇8O08OOo);

        // GlobalInfo is read once when the dialog opens, and the copy handlers keep using this
        // same object.
        GlobalInfo globalInfo = AppDataStore.getInstance().getGlobalInfo();
        if (globalInfo != null) {
            qq.setText("QQ客服 :" + globalInfo.qq);
            qqGroup.setText("客服QQ群 :" + globalInfo.qqGroup);
        }
        // 完成按钮
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        copyQQ.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (globalInfo != null) {
                    // Appending an empty string turns the value into a String, so a null qq field
                    // becomes the text null on the clipboard.
                    copyText(globalInfo.qq + "");
                    ToastUtils.showToast("复制成功");
                }
            }
        });
        copyQQGroup.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (globalInfo != null) {
                    copyText(globalInfo.qqGroup + "");
                    ToastUtils.showToast("复制成功");
                }
            }
        });

        iv1.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The guard skips the dismiss when the dialog is already closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });


    }

    /**
     * 复制文本到剪贴板
     */
    public static boolean copyText(String text) {
        return copyToClipboard(text);
    }

    public static boolean copyToClipboard(String text) {
        try {
            // Uses the application context from MainApplication rather than the dialog's context
            // to reach the clipboard service.
            ClipboardManager clipboard = (ClipboardManager)
                    MainApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            // The label only describes the clip; the copied content is the plain text.
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            // Any exception, including one from a null clipboard service, is swallowed and
            // reported as false.
            return false;
        }
    }
}
