/*
 * Test screen that logs, on creation, whether AppStoreChecker finds an app store. Each button tap
 * logs the current remote config value stored under the key "config".
 */
package com.my.app.ui.activity.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;
import com.umeng.cconfig.UMRemoteConfig;

import unnamed.AppStoreChecker;

public class TestUIActivity extends BaseActivity {
    public Button button;
    public TextView textView;
    public ProgressBar progressBar;

    public static final String TAG = "TestUIActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked once per onCreate; the result is only logged at error level and is not kept.
        Log.e(TAG, "onCreate existsAppStore : "+AppStoreChecker.existsAppStore(this));
        button = (Button) this.findViewById(R.id.btn_remote_config);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so each tap logs whatever value the remote config holds at
                // that moment.
                Log.e(TAG, "onClick: "+ UMRemoteConfig.getInstance().getConfigValue("config"));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_ui;
    }
}
