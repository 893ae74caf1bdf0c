/*
 * Feedback screen where the user types content and a contact, then submits or goes back. initViews
 * finds the views and sets click listeners, and onClick branches on the clicked view's id. A
 * submit must pass three checks. It then shows a loading dialog, records the text through
 * Analytics when that is enabled, and after a delay on a worker thread confirms and closes the
 * activity. The back views record a button click when analytics is enabled and close at once.
 */
package com.my.app.ui.activity.feedback;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout backLayout;
    public ImageView backIcon;
    public ImageView selectedIcon;
    public TextView submitText;
    public EditText contentInput;
    public EditText contactInput;
    public ImageView submitIcon;

    @Override
    public void initStatusBar() {
        // The base setup runs first, then the bar is made transparent on top of it.
        super.initStatusBar();
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public boolean isAdSuppressed() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.ll_back);
        backIcon = findViewById(R.id.iv_back);
        selectedIcon = findViewById(R.id.iv_selected);
        submitText = findViewById(R.id.tv_submit);
        contentInput = findViewById(R.id.et_content);
        contactInput = findViewById(R.id.et_contact);

        // The back views and the submit text get an ActivityClickListener built with this
        // activity; the submit icon below uses the activity itself as its listener.
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backIcon.setOnClickListener(new ActivityClickListener(this));
        selectedIcon.setOnClickListener(new ActivityClickListener(this));

        submitText.setOnClickListener(new ActivityClickListener(this));
        submitText.setOnClickListener(new ActivityClickListener(this));
        selectedIcon.setSelected(true);
        submitIcon = findViewById(R.id.iv_submit);
        submitIcon.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The text and the icon both submit, so one branch serves both ids.
        if(v.getId() == R.id.tv_submit || v.getId() == R.id.iv_submit) {
            // The checks run in order and stop at the first failure with a toast: no network, then
            // blank content, then blank contact. Trimming makes input of only spaces count as
            // blank.
            if(!NetworkUtils.getInstance().isNetworkConnected()) {
                showToast("网络未连接");
                return;
            }
            if(contentInput.getText().toString().trim().isEmpty()) {
                showToast("请输入内容");
                return;
            }
            if(contactInput.getText().toString().trim().isEmpty()) {
                showToast("请输入联系方式");
                return;
            }

            // The dialog stays up until the delayed task hides it.
            showLoadingDialog();
            if(Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "feedback");
                properties.put("page_name", FeedbackActivity.class.getCanonicalName());
                // Content and contact are trimmed again, so the event gets the same text the
                // checks saw.
                properties.put("content", contentInput.getText().toString().trim());
                properties.put("contact", contactInput.getText().toString().trim());
                Analytics.getInstance().track(properties);
            }
            // Confirm and close after a short delay
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sleeping here blocks only this worker thread, not the UI.
                    SystemClock.sleep(2500);
                    // Hiding the dialog, showing the toast and calling finish touch the UI, so
                    // they go back to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            ToastUtils.show("反馈成功");
                            finish();
                        }
                    });
                }
            }).start();
        }else if(v.getId() == R.id.iv_back || v.getId() == R.id.ll_back) {
            if(Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", FeedbackActivity.class.getCanonicalName());
                properties.put("button_name", "返回");
                Analytics.getInstance().track(properties);
            }
            finish();
        }
    }



}
