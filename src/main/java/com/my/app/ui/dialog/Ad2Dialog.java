/*
 * Static helper that builds and shows a full-width confirm/cancel dialog from the dialog_ad2
 * layout with fixed prompt text, and reports the chosen button to an optional listener.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.app.R;

public class Ad2Dialog {
    /**
     * Holds only the most recently created dialog. Each dialog's buttons dismiss that dialog.
     */
    public static Dialog dialog;

    public static Dialog getDialog() {
        return dialog;
    }

    public static void showRewardExitDialog(Context context, int price, Listener listener) {
        final View dialogView = View.inflate(context, R.layout.dialog_ad2, null);
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        // Assigned before show, so getDialog can still return this dialog after a button has
        // dismissed it.
        Ad2Dialog.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        // Must follow setCanceledOnTouchOutside(true), which also turns cancelable on; after this
        // call neither back nor an outside tap cancels, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        TextView title = dialogView.findViewById(R.id.tv_content);
        String text = "观看视频满15秒即可获得奖励确认要离开吗？";
        title.setText(text);
        TextView confirm = dialogView.findViewById(R.id.tv_confirm);
        TextView cancel = dialogView.findViewById(R.id.tv_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this call's own dialog, then notifies; with a null listener the dialog
                // just closes.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Both callbacks run after the dialog has been dismissed.
     */
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

}
