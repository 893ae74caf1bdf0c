/*
 * Reads the channel from the installed package's manifest meta-data on every call, without
 * caching, and falls back to the default on any missing or unusable value.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.my.app.MainApplication;

/**
 * The distribution channel: the manifest meta-data UMENG_CHANNEL, or OFFICIAL_0 (the official
 * channel) when the build sets none.
 */
public class ChannelHelper {
    public static final String DEFAULT_CHANNEL = "OFFICIAL_0";

    public static String getChannel() {
        try {
            ApplicationInfo info = MainApplication.getContext().getPackageManager()
                    .getApplicationInfo(MainApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A meta-data value that is not a string, such as a plain number, makes getString
                // return null and so also leads to the default.
                String channel = info.metaData.getString("UMENG_CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }
}
