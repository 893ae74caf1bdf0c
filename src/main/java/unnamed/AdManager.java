/*
 * Interstitial-type requests go through startInterstitial, which checks AdShowTracker and sets the
 * listener before load starts. Rewarded requests go through startRewarded, which has no interval
 * check. The only state kept between calls is nextNativeAd; ready interstitials come from
 * InterstitialPreloader. Most method names are aliases that forward to these few loaders.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point for every ad request. It starts the ad's load and returns the ad at once, not yet
 * ready: its listener hears "loaded" (callers then show it) or "failed". Interstitial and splash
 * requests get null while the show interval of their type has not passed. A preloaded
 * interstitial that has loaded is returned ready, and a native ad loaded for an earlier slot is
 * returned ready for the next one.
 */
public class AdManager {
    public static final String TAG = "AdManager";
    /**
     * volatile so the double-checked getInstance sees a fully built instance.
     */
    public static volatile AdManager instance;
    /**
     * Native ad loading for the next slot that asks.
     */
    public NativeAd nextNativeAd;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Where the mediation SDK would be initialised; the ad service here needs no set-up.
     */
    public void init(Activity activity) {
        // Only logs; activity must be non-null because its class is read.
        Logger.d(TAG, "init " + activity.getClass().getSimpleName());
    }

    public InterstitialAd loadInterstitial(Activity activity, String unitId, AdListener listener) {
        return loadInterstitialAd(activity, unitId, listener);
    }

    public InterstitialAdHolder loadInterstitial(Activity activity, String unitId, AdLoadListener listener) {
        // Overloads are chosen by the listener's static type: an AdLoadListener argument picks
        // this one and gets a new holder, never a preloaded ad.
        return startInterstitial(new InterstitialAdHolder(unitId), listener);
    }

    public InterstitialAd loadInterstitialAd(Context context, String unitId, AdListener listener) {
        // takeReadyAd is not called while the interval runs; the call then falls through to
        // startInterstitial, which returns null.
        InterstitialAd ad = AdShowTracker.getInstance().canShow(AdType.INTERSTITIALFULL)
                ? InterstitialPreloader.getInstance().takeReadyAd() : null;
        if (ad != null) {
            // This ad loaded before the listener was set, so callers check isReady on the result,
            // as showInterstitial does.
            ad.setListener(listener);
            return ad;
        }
        return startInterstitial(new InterstitialAd(unitId), listener);
    }

    public FullScreenAd loadFullScreenAd(Activity activity, String unitId, FullScreenAdCallback listener) {
        // FullScreenAd goes down the interstitial path, so it shares the INTERSTITIALFULL
        // interval.
        return startInterstitial(new FullScreenAd(unitId), listener);
    }

    public <T extends InterstitialAd> T startInterstitial(T ad, AdListener listener) {
        // Example: with a 30000 ms interval and a show 10 s ago, canShow is false, so null comes
        // back and nothing loads; callers must handle null.
        if (!AdShowTracker.getInstance().canShow(AdType.INTERSTITIALFULL)) {
            Logger.d(TAG, "interstitial interval not passed");
            return null;
        }
        ad.setListener(listener);
        ad.load();
        return ad;
    }

    /**
     * Debug screen: shows an interstitial as soon as one has loaded.
     */
    public void showInterstitial(Activity activity) {
        // The one-element array lets the anonymous listener reach the ad, which is only assigned
        // after loadInterstitialAd returns.
        final InterstitialAd[] holder = new InterstitialAd[1];
        holder[0] = loadInterstitialAd(activity, AdConfig.getInstance().getUnitId(AdType.INTERSTITIALFULL, ""), new AdListener() {
            @Override
            public void onAdLoaded() {
                holder[0].show(activity);
            }
        });
        // Covers the preloaded ad, which is already ready and will not send its loaded event
        // again; null means the interval has not passed.
        if (holder[0] != null && holder[0].isReady()) {
            holder[0].show(activity);
        }
    }

    public NativeAd loadNativeAd(Context context, String unitId, int width, int height, NativeAdListener listener) {
        // Every call takes out the ad prepared earlier and starts a new one loading for the next
        // request.
        NativeAd ad = nextNativeAd;
        nextNativeAd = new NativeAd(context, unitId, width, height);
        nextNativeAd.setListener(listener);
        nextNativeAd.load();
        // Example: on the first call nextNativeAd is null, so the ad now loading is returned. On
        // the second call, if the first ad has loaded, it is returned ready with the new listener,
        // while a third starts loading. The loading ad carries the same listener until the next
        // call.
        if (ad != null && ad.isAvailable()) {
            ad.setListener(listener);
            return ad;
        }
        return nextNativeAd;
    }

    public SplashAd loadSplashAd(Activity activity, String unitId, int width, int height, int timeoutMs, SplashAdListener listener) {
        // Splash ads use their own SPLASH interval, separate from the interstitial one.
        if (!AdShowTracker.getInstance().canShow(AdType.SPLASH)) {
            Logger.d(TAG, "splash interval not passed");
            return null;
        }
        SplashAd ad = new SplashAd(unitId);
        ad.setListener(listener);
        ad.load();
        return ad;
    }

    public RewardedAd loadRewardedAd(Context context, String unitId, RewardAdListener listener) {
        return startRewarded(new RewardedAd(unitId), listener);
    }

    public RewardedAd createRewardedAd(Context context, String unitId, RewardAdListener listener) {
        return loadRewardedAd(context, unitId, listener);
    }

    public RewardedAd loadRewarded(Context context, String unitId, RewardAdListener listener) {
        return loadRewardedAd(context, unitId, listener);
    }

    public RewardedAd requestRewardedAd(Context context, String unitId, RewardAdListener listener) {
        return loadRewardedAd(context, unitId, listener);
    }

    public RewardedVideoAd loadRewardedVideo(Activity activity, String unitId, RewardAdListener listener) {
        return startRewarded(new RewardedVideoAd(unitId), listener);
    }

    /**
     * Rewarded ads are never throttled here; every call starts a fresh load.
     */
    public <T extends RewardedAd> T startRewarded(T ad, RewardAdListener listener) {
        ad.setListener(listener);
        ad.load();
        return ad;
    }
}
