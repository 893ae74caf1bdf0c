// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent, not served): keeps the events
// and page views it is sent in memory and in the log, with the signed-in profile and the page in
// the foreground.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static final String TAG = "MobclickAgent";

    public enum PageMode {
        MANUAL
    }

    public static PageMode pageMode;
    /**
     * Signed-in profile as provider:userId ("_adhoc" is Umeng's default provider); null when
     * signed off.
     */
    public static String profile;
    public static final List<Map<String, Object>> events = new ArrayList<>();
    /**
     * Finished page views: "page" name and "duration" in ms.
     */
    public static final List<Map<String, Object>> pageViews = new ArrayList<>();
    public static final Map<String, Long> pageStartTimes = new HashMap<>();
    /**
     * Activity whose session is in the foreground; null while paused.
     */
    public static String resumedActivity;

    /**
     * The mode is only stored; onPageStart and onPageEnd record pages whatever it is. Umeng's SDK
     * uses the mode to choose between automatic and manual page collection.
     */
    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onProfileSignIn(String userId) {
        onProfileSignIn("_adhoc", userId);
    }

    public static void onProfileSignIn(String provider, String userId) {
        profile = provider + ":" + userId;
        Log.i(TAG, "profile sign in " + profile);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "profile sign off " + profile);
        profile = null;
    }

    /**
     * Keeps a copy of the event; the "event_id" entry holds its id.
     */
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Map<String, Object> event = new HashMap<>(map);
        event.put("event_id", eventId);
        synchronized (events) {
            events.add(event);
        }
        Log.i(TAG, "event " + event);
    }

    public static synchronized void onPageStart(String pageName) {
        pageStartTimes.put(pageName, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(String pageName) {
        Long start = pageStartTimes.remove(pageName);
        if (start == null) {
            return;
        }
        Map<String, Object> pageView = new HashMap<>();
        pageView.put("page", pageName);
        pageView.put("duration", System.currentTimeMillis() - start);
        pageViews.add(pageView);
        Log.i(TAG, "page " + pageView);
    }

    public static void onResume(Context context) {
        resumedActivity = context.getClass().getName();
    }

    public static void onPause(Context context) {
        resumedActivity = null;
    }
}
