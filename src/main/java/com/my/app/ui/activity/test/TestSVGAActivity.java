/*
 * Screen that only supplies its layout resource to BaseActivity.
 */
package com.my.app.ui.activity.test;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;

public class TestSVGAActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_test_svga;
    }
}
