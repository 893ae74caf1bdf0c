/*
 * Shows two full-screen tracked dialogs whose confirm action dismisses the dialog and then reports
 * back through Listener.onRefresh. Both methods inflate a layout, get the Dialog from
 * DialogManager.createTrackedDialog with the caller's sourceInfo, stretch its window to
 * MATCH_PARENT, show it and only then wire the click handlers. show also calls
 * DialogManager.checkInterstitial after showing. showWithSelection does not, and it presets one
 * image as selected.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.my.app.R;

import java.util.Map;

public class RefreshCardHolderDialog {

    public static final String TAG = "RefreshCardHolderDialog";

    /**
     * Callback for the confirm action. It runs on the click thread after the dialog has been
     * dismissed, and callers may pass null to skip it.
     */
    public interface Listener {
        void onRefresh();
    }

    public static void show(Context context, Map<String, Object> sourceInfo, Listener listener) {
        View view = View.inflate(context, R.layout.o〇Oooo〇〇, null);
        Dialog alertDialog = DialogManager.createTrackedDialog(context, sourceInfo);
        // setCanceledOnTouchOutside(true) also turns cancelable on, so setCancelable(false) has to
        // come after it; with this order the back key does not cancel the dialog and it closes
        // through its own buttons.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        // Window attributes are changed after setContentView and before show, so the dialog opens
        // filling the screen in both directions.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.show();
        DialogManager.checkInterstitial(context);
        ImageView closeImg = (ImageView) view.findViewById(R.id.O〇8O08OOo);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        RelativeLayout confirmBtn = (RelativeLayout) view.findViewById(R.id.〇8〇O08〇〇0);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means onRefresh runs with the dialog already closed; with a
                // null listener the tap is just a close.
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (null != listener) {
                    listener.onRefresh();
                }
            }
        });
    }

    public static void showWithSelection(Context context, Map<String, Object> sourceInfo, Listener listener) {
        View view = View.inflate(context, R.layout.〇o8o〇OOo, null);
        Dialog alertDialog = DialogManager.createTrackedDialog(context, sourceInfo);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.show();

        ImageView closeBtn = (ImageView) view.findViewById(R.id.o08oO〇o);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        // This image only gets a preset selected state and has no click handler; the refresh
        // action is bound to refreshBtn below.
        ImageView confirmBtn = (ImageView) view.findViewById(R.id.o〇8o);
        confirmBtn.setSelected(true);
        LinearLayout refreshBtn = (LinearLayout) view.findViewById(R.id.o8O〇o0);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (null != listener) {
                    listener.onRefresh();
                }
            }
        });
    }
}
