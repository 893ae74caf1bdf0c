// Stand-in for Umeng remote config's status callback (com.umeng.cconfig.listener).
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
