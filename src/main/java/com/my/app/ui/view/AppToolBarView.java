/*
 * Inflates a toolbar layout into this RelativeLayout, styles its title from XML attributes, and
 * forwards a tap on the bar, title or icon to a single Listener callback. Each constructor runs
 * initView, which finds the three children and attaches their click handlers before setTitle or
 * setListener can be called.
 */
package com.my.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;

import unnamed.ActivityClickListener;

public class AppToolBarView extends RelativeLayout implements View.OnClickListener {

    public LinearLayout container;
    public TextView titleView;
    public ImageView iconView;

    public Context context;

    public AppToolBarView(Context context) {
        super(context);
        initView(context,null);
    }

    public AppToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public AppToolBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * The children must be looked up before styling. When attrs is null, as with the one-argument
     * constructor, the title text and color stay as the layout defines them.
     */
    public final void initView(Context context, AttributeSet attrs) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_app_tool_bar, this);
        container = view.findViewById(R.id.ll_tool_bar);
        titleView = view.findViewById(R.id.tv_tool_bar_title);
        iconView = view.findViewById(R.id.iv_tool_bar_icon);
        container.setOnClickListener(new ActivityClickListener(this));
        titleView.setOnClickListener(new ActivityClickListener(this));
        iconView.setOnClickListener(new ActivityClickListener(this));
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppToolBarView);
            // text size attribute is read but not applied
            typedArray.getDimension(R.styleable.AppToolBarView_toolBarTextSize,20);
            String title = typedArray.getString(R.styleable.AppToolBarView_toolBarTitle);
            // Without the attribute the color falls back to white. So when attrs is present, a
            // color is always applied to the title, even if the XML sets none.
            int textColor =  typedArray.getColor(R.styleable.AppToolBarView_toolBarTextColor, Color.parseColor("#ffffff"));
            if (title != null)
                titleView.setText(title);
            titleView.setTextColor(textColor);
            typedArray.recycle();
        }
    }

    public Listener listener;
    @Override
    public void onClick(View v) {
        // All three ids lead to the same callback, so a listener cannot tell which part was
        // tapped. With no listener set, the click is dropped.
        if (v.getId() == R.id.ll_tool_bar
                || v.getId() == R.id.tv_tool_bar_title
                || v.getId() == R.id.iv_tool_bar_icon){
            if (listener != null)
                listener.onItemClick();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void onItemClick();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
