/*
 * Dialog base class whose show() fills a view with id adLayout, when the content has one, with a
 * fresh native ad view; the three constructors only pass their arguments to Dialog.
 */
package com.my.app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.ui.view.NativeAdView;

public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // This runs after super.show(), when the dialog's content exists for findViewById. Each
        // call replaces the container's NativeAdView with a new one.
        super.show();
        try {
            RelativeLayout adLayout = findViewById(R.id.adLayout);
            if (adLayout != null) {
                // Clearing first keeps repeated show() calls from stacking ad views in the
                // container.
                adLayout.removeAllViews();
                adLayout.addView(new NativeAdView(getContext()));
            }
        } catch (Exception e) {
            // A failure here is printed and the dialog stays shown.
            e.printStackTrace();
        }

    }

}
