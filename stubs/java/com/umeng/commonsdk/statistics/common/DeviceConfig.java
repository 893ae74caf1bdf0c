// Stand-in for Umeng's device info (com.umeng.commonsdk.statistics.common.DeviceConfig).
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfig {

    public static String getDeviceIdForGeneral(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Android hides the MAC address from apps and reports this fixed value instead.
     */
    public static String getMac(Context context) {
        return "02:00:00:00:00:00";
    }
}
