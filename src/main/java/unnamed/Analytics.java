/*
 * A single shared instance forwards every analytics call only while isEnabled() is true.
 * isEnabled() reads the agreement flag from AppDataStore again on each call, so a change in that
 * flag takes effect on the very next call. trackEvent, trackClick and isTrackingEnabled add
 * nothing of their own, and the page and session calls go straight to MobclickAgent.
 */
package unnamed;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The app's analytics front. It is enabled once the user has accepted the agreement; before that
 * nothing is sent. Events go through UmengHelper.trackEvent (event id = "category"); pages and
 * sessions are reported to Umeng by hand, as initUmeng sets manual page mode.
 */
public class Analytics {
    public static volatile Analytics instance;

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see the fully
     * built instance.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return AppDataStore.getInstance().isUserAgreementAccepted();
    }

    public boolean isTrackingEnabled() {
        return isEnabled();
    }

    public void track(Map<String, Object> event) {
        if (isEnabled()) {
            UmengHelper.getInstance().trackEvent(event);
        }
    }

    public void trackEvent(Map<String, Object> event) {
        track(event);
    }

    public void trackClick(Map<String, Object> event) {
        track(event);
    }

    /**
     * This check is separate from the one in trackPageExit, so if the flag changes between the two
     * calls, only one end of the page is reported.
     */
    public void trackPageEnter(String pageName) {
        if (isEnabled()) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public void trackPageExit(String pageName) {
        if (isEnabled()) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public void resumeSession(Activity activity) {
        if (isEnabled()) {
            MobclickAgent.onResume(activity);
        }
    }

    public void pauseSession(Activity activity) {
        if (isEnabled()) {
            MobclickAgent.onPause(activity);
        }
    }
}
