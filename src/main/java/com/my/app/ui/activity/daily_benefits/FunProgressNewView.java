/*
 * Compound row that shows an icon, a title, and a bar with current and total counts. Each
 * constructor calls initView, which inflates view_progress_new into this layout and caches the
 * child views, so the setters can write to them straight away.
 */
package com.my.app.ui.activity.daily_benefits;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.my.app.R;

public class FunProgressNewView extends LinearLayout {
    public ImageView iconView;
    public TextView titleText;
    public Context context;
    public ProgressBar progressBar;
    public TextView currentText;
    public TextView totalText;


    public FunProgressNewView(Context context) {
        super(context);
        initView(context);
    }

    public FunProgressNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FunProgressNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public final void initView(Context context) {
        this.context = context;
        // Passing this as parent attaches the inflated layout, so root is this view and the
        // lookups find its new children.
        View root = View.inflate(context, R.layout.view_progress_new, this);
        iconView = root.findViewById(R.id.iv_icon);
        titleText = root.findViewById(R.id.tv_title);
        progressBar = root.findViewById(R.id.pb_progress);
        currentText = root.findViewById(R.id.tv_current);
        totalText = root.findViewById(R.id.tv_total);
    }

    public void setIcon(@DrawableRes int resId) {
        iconView.setImageDrawable(context.getResources().getDrawable(resId));
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The text shows the raw numbers while the bar is capped: total 5 and current 8 show 8 and 5
     * with a full bar.
     */
    public void updateProgress(int total, int current) {
        currentText.setText(String.format("%d", current));
        totalText.setText(String.format("%d", total));
        // Max is set before progress so a value above the old max is not cut down to it.
        progressBar.setMax(total);
        if(current > total) {
            progressBar.setProgress(total);
        }else {
            progressBar.setProgress(current);
        }
    }
}
