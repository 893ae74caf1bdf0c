// Stand-in for Umeng remote config (com.umeng.cconfig.UMRemoteConfig, not served). Values come
// from the app's defaults XML (<defaultsMap><entry><key/><value/></entry></defaultsMap>), read
// once UMConfigure.init gives a context. There is no config server here, so the fetch that init
// starts completes with nothing beyond the defaults.
package com.umeng.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    public static final String TAG = "UMRemoteConfig";
    public static volatile UMRemoteConfig instance;

    public RemoteConfigSettings settings = new RemoteConfigSettings(true);
    public int defaultsResId;
    public OnConfigStatusChangedListener listener;
    public Map<String, String> defaults = new HashMap<>();
    public boolean fetchPending;

    public static UMRemoteConfig getInstance() {
        if (instance == null) {
            synchronized (UMRemoteConfig.class) {
                if (instance == null) {
                    instance = new UMRemoteConfig();
                }
            }
        }
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Only records the id: the XML is read in fetch, so until UMConfigure.init runs getConfigValue
     * gives null for every key, where Umeng serves these defaults as soon as they are set.
     */
    public void setDefaults(int xmlResId) {
        defaultsResId = xmlResId;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main looper with onFetchComplete; in auto-update mode the fetch is also
     * activated.
     */
    public void fetch(Context context) {
        defaults = readDefaults(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetchPending = true;
                if (listener != null) {
                    listener.onFetchComplete();
                }
                if (settings.autoUpdateModeEnabled) {
                    activeFetchConfig();
                }
            }
        });
    }

    public void activeFetchConfig() {
        if (!fetchPending) {
            return;
        }
        fetchPending = false;
        if (listener != null) {
            listener.onActiveComplete();
        }
    }

    /**
     * Null for a key the config does not hold.
     */
    public String getConfigValue(String key) {
        return defaults.get(key);
    }

    public Map<String, String> readDefaults(Context context) {
        Map<String, String> values = new HashMap<>();
        if (defaultsResId == 0) {
            return values;
        }
        try (XmlResourceParser parser = context.getResources().getXml(defaultsResId)) {
            String key = null;
            String value = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = (value == null ? "" : value) + parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "defaults", e);
        }
        return values;
    }
}
