/*
 * Reads Beta.getAppUpgradeInfo once, in initViews, after both click listeners are set, and
 * finishes at once when it is null. Otherwise title, versionName and newFeature fill the three
 * text views, and either button finishes the screen.
 */
package com.my.app.ui.activity.update;

import android.view.View;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import unnamed.ActivityClickListener;

/**
 * Shows the new version Bugly reports, with its changes. 升级 starts Bugly's download (it installs
 * when done); 取消 closes the screen.
 */
public class UpgradeActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleText;
    public TextView versionText;
    public TextView featureText;
    public TextView cancelText;
    public TextView upgradeText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upgrade;
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.tv_title);
        versionText = findViewById(R.id.tv_version);
        featureText = findViewById(R.id.tv_feature);
        cancelText = findViewById(R.id.tv_cancel);
        upgradeText = findViewById(R.id.tv_upgrade);
        cancelText.setOnClickListener(new ActivityClickListener(this));
        upgradeText.setOnClickListener(new ActivityClickListener(this));

        // MainActivity opens this screen only while the info is there; without it nothing is shown.
        UpgradeInfo upgradeInfo = Beta.getAppUpgradeInfo();
        if (upgradeInfo == null) {
            // The return keeps the null info from being read below.
            finish();
            return;
        }
        titleText.setText(upgradeInfo.title);
        versionText.setText("版本：" + upgradeInfo.versionName);
        featureText.setText(upgradeInfo.newFeature);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_upgrade) {
            // The screen closes without waiting for the download.
            Beta.startDownload();
            finish();
        } else if (id == R.id.tv_cancel) {
            finish();
        }
    }
}
