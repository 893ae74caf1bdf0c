/*
 * Minimal BaseActivity screen: onCreate only passes through to the base class, and getLayoutId
 * names the layout resource for it.
 */
package com.my.app.ui.activity.test;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;

public class TestActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }
}
