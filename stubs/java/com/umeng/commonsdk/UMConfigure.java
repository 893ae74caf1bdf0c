// Stand-in for Umeng's common SDK set-up (com.umeng.commonsdk.UMConfigure, not served): records
// the app key, channel and privacy grant, and starts the remote config fetch as init does.
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static boolean policyGranted;
    public static boolean initialized;
    public static boolean logEnabled;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
        Log.i(TAG, "policy granted:" + granted);
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        preInit(context, key, channelName);
        initialized = true;
        Log.i(TAG, "init " + key + " channel:" + channelName);
        UMRemoteConfig.getInstance().fetch(context);
    }

    /**
     * This device offers no OAID service (it comes from phone makers' systems), so the answer is
     * "", as Umeng gives on such devices; it comes on the main looper.
     */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOaid("");
            }
        });
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
