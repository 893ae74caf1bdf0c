/*
 * Builds two full-window hint dialogs from inflated layouts. Both are created through
 * DialogManager with caller-supplied params, and every tappable area is wired to dismiss the
 * dialog. The first dialog styles a fixed character range of its message with a color and no
 * underline. The second routes its taps through two small static helpers. Each method shows the
 * dialog before looking up child views, which works because those views come from the inflated
 * layout it already holds.
 */
package com.my.app.ui.activity.popular_listings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.my.app.R;
import com.my.app.ui.dialog.DialogManager;

import java.util.Map;

import unnamed.ActivityClickListener;

/**
 * 晒单相关的提示弹窗
 */
public class HintDialog {
    /**
     * 显示晒单资格提示弹窗
     */
    public static void showHintDialog(final Context activity, Map<String, Object> params) {
        // Inflated with no parent, so the root's XML layout params are not applied; the window
        // size set below decides how large the dialog is.
        View view = View.inflate(activity, R.layout.OO08oo00〇,
                null);
        final Dialog hintDialog = DialogManager.createTrackedDialog(activity, params);
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setContentView(view);
        // Called after the touch-outside flag, this leaves the dialog closable neither by back
        // press nor by an outside touch. It closes only through the listeners wired below.
        hintDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = hintDialog.getWindow().getAttributes();
        // MATCH_PARENT on both axes makes the dialog window fill the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        hintDialog.getWindow().setAttributes(layoutParams);
        hintDialog.show();

        ImageView closeButton = view.findViewById(R.id.o08oO〇o);
        TextView contentTextView = view.findViewById(R.id.〇o080);
        TextView confirmTextView = view.findViewById(R.id.OO080Oo〇o);
        RelativeLayout dialogContentLayout = view.findViewById(R.id.O0O〇O8);
        // Holds the message text shown in the dialog.
        String url = "只有在商城兑换、摇摇乐、幸运奖池中获得过皮肤的人才能发布晒单。";
        SpannableString spannableString = new SpannableString(url);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#f37b63"));
                ds.setUnderlineText(false);
            }
        };

        // 设置超链接
        spannableString.setSpan(clickableSpan, 20, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextView.setText(spannableString);

        // One listener serves the close icon, the confirm text and the content layout. The
        // isShowing check makes repeated taps do nothing after the first dismiss.
        ActivityClickListener clickListener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintDialog != null && hintDialog.isShowing()) {
                    hintDialog.dismiss();
                }
            }
        });
        closeButton.setOnClickListener(clickListener);
        confirmTextView.setOnClickListener(clickListener);
        // A tap on the content layout also closes the dialog, not only the two buttons.
        dialogContentLayout.setOnClickListener(clickListener);
    }

    /**
     * Called from the close-button lambda below; the view argument is not used.
     */
    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Called by the shared listener for the other three views; it also ignores the view argument.
     */
    public static void onDismissClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Built the same way as showHintDialog, but with a different layout and no styled text; four
     * views are wired to dismiss it.
     */
    public static void showSimpleHintDialog(final Context activity,
                                            Map<String, Object> params) {
        View view = View.inflate(activity, R.layout.o〇ooo〇〇〇,
                null);
        final Dialog hintDialog = DialogManager.createTrackedDialog(activity, params);
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setContentView(view);
        hintDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = hintDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        hintDialog.getWindow().setAttributes(layoutParams);
        hintDialog.show();
        ImageView closeButton = (ImageView) view.findViewById(R.id.O〇8O08OOo);
        RelativeLayout dialogContentLayout = (RelativeLayout) view.findViewById(R.id.OO〇);
        ImageView confirmImageView = (ImageView) view.findViewById(R.id.O〇80808);
        ImageView confirmButton = (ImageView) view.findViewById(R.id.〇8〇〇Oo);
        // The close button uses dismissDialog, while the other three share one lambda calling
        // onDismissClick. Both paths end in dismiss.
        closeButton.setOnClickListener(v -> dismissDialog(hintDialog, v));

        View.OnClickListener hintDialogOnClickListener = v -> onDismissClick(hintDialog, v);

        dialogContentLayout.setOnClickListener(hintDialogOnClickListener);
        confirmImageView.setOnClickListener(hintDialogOnClickListener);
        confirmButton.setOnClickListener(hintDialogOnClickListener);
    }

}
