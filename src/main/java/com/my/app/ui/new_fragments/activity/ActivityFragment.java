/*
 * A BaseFragment with no behaviour of its own, built through newInstance with an empty argument
 * bundle.
 */
package com.my.app.ui.new_fragments.activity;

import android.os.Bundle;

import com.my.app.ui.base.BaseFragment;

public class ActivityFragment extends BaseFragment {

    public static ActivityFragment newInstance() {

        Bundle args = new Bundle();
        ActivityFragment fragment = new ActivityFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
