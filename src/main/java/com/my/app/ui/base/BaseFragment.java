/*
 * Fragment base class that reports page enter on resume and page exit on pause to analytics, keyed
 * by the subclass's canonical name.
 */
package com.my.app.ui.base;

import unnamed.Analytics;
import unnamed.BaseMvvmFragment;
import unnamed.BaseViewModel;

public class BaseFragment<VM extends BaseViewModel> extends BaseMvvmFragment<VM> {

    public static final String LOG_TAG = "BaseFragment";
    /**
     * Zero unless a subclass assigns it; getLayoutRes returns it unchanged.
     */
    public int layoutRes;

    public int getLayoutRes() {
        return layoutRes;
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.getInstance().trackPageExit(this.getClass().getCanonicalName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageEnter(this.getClass().getCanonicalName());
    }
}
