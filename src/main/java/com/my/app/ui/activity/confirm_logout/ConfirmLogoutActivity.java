/*
 * Confirmation screen for cancelling the account. The back views log a click, but only while
 * analytics is enabled, and then close the screen. The confirm button calls the server on a
 * background thread and hops back to the UI thread with the outcome. On failure it shows a toast.
 * On success it clears stored app data, finishes, and restarts the application. The view model and
 * repository hold nothing, so all the logic sits in onClick.
 */
package com.my.app.ui.activity.confirm_logout;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.ToastHelper;

public class ConfirmLogoutActivity extends BaseActivity<ConfirmLogoutActivityViewModel> implements View.OnClickListener {


    @Override
    public void initStatusBar() {
        StatusBarUtils.setColor(this, Color.TRANSPARENT);
    }

    @Override
    public ConfirmLogoutActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(ConfirmLogoutActivityViewModel.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.O〇o〇o || id == R.id.O00088) {
            // Unlike the card screen, tracking here is skipped when analytics is disabled.
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", ConfirmLogoutActivity.class.getCanonicalName());
                properties.put("button_name", "返回");
                Analytics.getInstance().trackEvent(properties);
            }

            finish();
            return;
        }

        if (id == R.id.o800) {
            // The server call blocks, so it runs on the executor. Each outcome then goes back
            // through runOnUiThread, since toasts and finish need the main thread.
            AppExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Only the error is checked; the returned data is not read.
                    if (ApiClient.getInstance().getUserInfo().getError() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.show("注销失败");
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stored data is cleared before the restart, so the restarted app
                                // starts without the old session.
                                AppDataStore.getInstance().clear();
                                finish();
                                MainApplication.getInstance().restart();
                            }
                        });

                    }
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds nothing beyond the base activity's setup.
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.Oo0;
    }

    @Override
    public void initViews() {
        backLayout = (LinearLayout)findViewById(R.id.O〇o〇o);
        backButton = (ImageView)findViewById(R.id.O00088);
        logoutButton = (ImageView)findViewById(R.id.o800);

        backLayout.setOnClickListener(new ActivityClickListener(this));
        backButton.setOnClickListener(new ActivityClickListener(this));
        logoutButton.setOnClickListener(new ActivityClickListener(this));
    }

    public LinearLayout backLayout;
    public ImageView backButton;
    public ImageView logoutButton;
}
