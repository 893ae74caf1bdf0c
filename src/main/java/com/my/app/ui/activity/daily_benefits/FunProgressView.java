/*
 * Compound row with a title and a bar showing current against max counts; every constructor calls
 * initView, which inflates view_progress into this layout and caches the child views used by
 * setTitle and updateProgress.
 */
package com.my.app.ui.activity.daily_benefits;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.my.app.R;

public class FunProgressView extends LinearLayout {
    public Context context;
    public TextView titleText;
    public ProgressBar progressBar;
    public TextView currentText;
    public TextView maxText;

    public FunProgressView(Context context) {
        super(context);
        initView(context);
    }

    public FunProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FunProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public final void initView(Context context) {
        this.context = context;
        // The layout is attached to this, so the lookups on root search this view's own children.
        View root = View.inflate(context, R.layout.view_progress, this);
        titleText = root.findViewById(R.id.tv_progress_title);
        progressBar = root.findViewById(R.id.pb_progress_bar);
        currentText = root.findViewById(R.id.tv_progress_current);
        maxText = root.findViewById(R.id.tv_max);
    }


    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The labels keep the raw numbers and only the bar is clamped: max 10 and current 4 fill four
     * tenths, while current 12 fills it.
     */
    public void updateProgress(int max, int current) {
        currentText.setText(String.format("%d", current));
        maxText.setText(String.format("%d", max));
        // The new max goes in first, so progress is checked against it and not against the
        // previous max.
        progressBar.setMax(max);
        if(current > max) {
            progressBar.setProgress(max);
        }else {
            progressBar.setProgress(current);
        }
    }
}
