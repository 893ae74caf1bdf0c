/*
 * Inflates an energy header and opens the energy rule dialog when its title, description or rule
 * icon is tapped. The page source set through setPageSource is passed along, and it is read at
 * click time, so it may be set any time before the tap.
 */
package com.my.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.ui.dialog.EnergyRuleDialog;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;

public class EnergyView extends LinearLayout implements View.OnClickListener {

    public TextView titleView;
    public TextView descView;
    public ImageView ruleIcon;
    public Context context;
    public EnergyView(Context context) {
        super(context);
        initView(context);
    }

    public EnergyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EnergyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reads no XML attributes, so all three constructors build the same view.
     */
    public final void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_energy,this);
        titleView = view.findViewById(R.id.tv_energy_title);
        descView = view.findViewById(R.id.tv_energy_desc);
        ruleIcon = view.findViewById(R.id.iv_energy_rule);
        titleView.setOnClickListener(new ActivityClickListener(this));
        descView.setOnClickListener(new ActivityClickListener(this));
        ruleIcon.setOnClickListener(new ActivityClickListener(this));
    }
    public String pageSource;
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_energy_title
            || view.getId() == R.id.tv_energy_desc
            || view.getId() == R.id.iv_energy_rule){
            // The map always carries the page_source key. If setPageSource was never called, its
            // value is null, which HashMap accepts.
            Map<String,Object> map = new HashMap<>();
            map.put("page_source",pageSource);
            EnergyRuleDialog.show(getContext(),map);
        }
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }
}
