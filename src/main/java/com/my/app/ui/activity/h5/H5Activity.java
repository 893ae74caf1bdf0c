/*
 * Full-screen page that shows a header title and embeds a web page, both read from the launching
 * intent's EXTRA_TITLE and EXTRA_URL extras. The WebAgent built in onCreate fills the web
 * container. A tap on either back view logs a tracking event before navigating back.
 */
package com.my.app.ui.activity.h5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ClickListenerWrapper;
import unnamed.EventTracker;
import unnamed.WebAgent;

public class H5Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys; callers such as ActivityManager and ShowVideoAdReviewDialog put the page
     * title and address under them.
     */
    public static final String EXTRA_TITLE = "_TITLE";
    public static final String EXTRA_URL = "_URL";
    public static final String TAG = "H5Activity";

    public LinearLayout backLayout;
    public ImageView backIcon;
    public LinearLayout webContainer;
    public TextView titleView;
    public WebAgent agentWeb;

    @Override
    public void setStatusBar() {
        StatusBarUtils.setColor(this, Color.TRANSPARENT);
    }

    @Override
    public boolean isBackIntercepted() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.ll_back);
        backIcon = findViewById(R.id.iv_back);
        webContainer = findViewById(R.id.ll_web_container);
        titleView = findViewById(R.id.tv_title);

        // Both back views use this activity as their handler through ClickListenerWrapper; onClick
        // tells them apart by view id.
        backLayout.setOnClickListener(new ClickListenerWrapper(this));
        backIcon.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back || id == R.id.iv_back) {
            // Every back tap sends one button_click event, including taps that only step back a
            // web page.
            Map<String, Object> params = new HashMap<>();
            params.put("category", "button_click");
            params.put("page_name", H5Activity.class.getCanonicalName());
            params.put("button_name", "返回");
            EventTracker.getInstance().track(params);
            // goBack() is tried first when a web agent exists; the page closes only when the web view
            // has no earlier page to go back to.
            if (agentWeb != null && agentWeb.goBack()) {
                return;
            }
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as null, and TextView shows a null title as empty text.
        String title = intent.getStringExtra(EXTRA_TITLE);
        String url = intent.getStringExtra(EXTRA_URL);
        titleView.setText(title);


        // The web view fills the container in both directions. The agent is kept so onClick can
        // ask it to go back.
        agentWeb = WebAgent.with(this)
                .setParent(webContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .defaultIndicator()
                .create()
                .ready()
                .load(url);
    }
}
