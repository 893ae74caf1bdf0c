/*
 * Base screen for MVVM activities that attaches a native ad view, reports page enter and exit to
 * analytics, and shows full-screen interstitial ads based on a visit count. onCreate reads the
 * page_source extra, which onResume and onPause attach to their events. A static counter, shared
 * by every instance, advances only when one of twelve listed activities is created. Its value
 * decides when an interstitial is preloaded, loaded and shown.
 */
package com.my.app.ui.base;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.ui.activity.about.AboutActivity;
import com.my.app.ui.activity.card_holder.CardHolderActivity;
import com.my.app.ui.activity.card_holder.CardHolderNewActivity;
import com.my.app.ui.activity.daily_benefits.DailyBenefitsActivity;
import com.my.app.ui.activity.daily_benefits.DailyBenefitsNewActivity;
import com.my.app.ui.activity.feedback.FeedbackActivity;
import com.my.app.ui.activity.help.HelpActivity;
import com.my.app.ui.activity.invite.InviteActivity;
import com.my.app.ui.activity.my_collect.MyCollectActivity;
import com.my.app.ui.activity.popular_listings.PopularListingsActivity;
import com.my.app.ui.activity.search.SearchActivity;
import com.my.app.ui.activity.user_info.UserInfoActivity;
import com.my.app.ui.view.NativeAdView;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.AppDataStore;
import unnamed.BaseMvvmActivity;
import unnamed.BaseViewModel;
import unnamed.DeviceInfoManager;
import unnamed.InterstitialAd;
import unnamed.InterstitialPreloader;
import unnamed.Analytics;
import unnamed.Logger;

public class BaseActivity<VM extends BaseViewModel> extends BaseMvvmActivity<VM> {

    public static final String LOG_TAG = "BaseActivity";
    /**
     * Taken from the page_source intent extra and null when that extra is absent, in which case
     * the analytics events leave out that key.
     */
    public String pageSource;
    /**
     * Static, so one count spans every activity instance in the process; the first listed page
     * sees 0 because the increment comes at the end of onCreate.
     */
    public static int pageEnterTimes = 0;
    public RelativeLayout adLayout;
    /**
     * Holds the last interstitial loaded by this activity and stays null when no ad slot is
     * reached.
     */
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageSource = getIntent().getStringExtra("page_source");

        // native ad container
        try {
            // Looked up after super.onCreate, so it is found only if the content view is already
            // set by then; screens without this id get no native ad, and any exception is printed
            // without stopping onCreate.
            adLayout = findViewById(R.id.adLayout);

            if (adLayout != null) {
                adLayout.addView(new NativeAdView(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This per-class count in the data store is bumped for every activity, unlike the static
        // counter below.
        AppDataStore.getInstance().incrementPageEnterTimes(this.getClass().getCanonicalName());

        boolean newUser = DeviceInfoManager.getInstance().isNewUser();


        Logger.log(LOG_TAG, "newUser:" + newUser);
        Logger.log(LOG_TAG, "pageEnterTimes:" + pageEnterTimes);
        String currentActivity = this.getClass().getCanonicalName();
        // Only these twelve activities go on to the ad logic; any other class returns here, so it
        // neither shows an interstitial nor advances pageEnterTimes.
        if (!currentActivity.equals(PopularListingsActivity.class.getCanonicalName()) && !currentActivity.equals(SearchActivity.class.getCanonicalName()) && !currentActivity.equals(DailyBenefitsActivity.class.getCanonicalName()) && !currentActivity.equals(DailyBenefitsNewActivity.class.getCanonicalName()) && !currentActivity.equals(InviteActivity.class.getCanonicalName()) && !currentActivity.equals(FeedbackActivity.class.getCanonicalName()) && !currentActivity.equals(MyCollectActivity.class.getCanonicalName()) && !currentActivity.equals(HelpActivity.class.getCanonicalName()) && !currentActivity.equals(CardHolderActivity.class.getCanonicalName()) && !currentActivity.equals(CardHolderNewActivity.class.getCanonicalName()) && !currentActivity.equals(AboutActivity.class.getCanonicalName()) && !currentActivity.equals(UserInfoActivity.class.getCanonicalName())) {
            return;
        }

        // New users get an ad every fourth counted page, others every second; for a returning
        // user, counts 0 and 1 show nothing, count 2 preloads and shows, and counts 4 and 6 show
        // again.
        if (newUser) {
            if (pageEnterTimes == 4) {
                InterstitialPreloader.getInstance().preloadInterstitial(this);
            }
            // The != 0 check keeps the first counted page, where 0 % 4 is 0, from showing an ad.
            if (pageEnterTimes % 4 == 0 && pageEnterTimes != 0) {
                AdCallback adCallback = new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // The ad was shown once; the page carries on.
                    }
                };
                interstitialAd = AdManager.getInstance().loadInterstitial(BaseActivity.this, AdConfig.getInstance().getUnitId(AdType.INTERSTITIALFULL, ""), adCallback);
                // The ad is shown only if it is ready right after loading; otherwise nothing is
                // shown on this visit and no retry is made here.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.show(this);
                }


            }
        } else {
            if (pageEnterTimes == 2) {
                InterstitialPreloader.getInstance().preloadInterstitial(this);
            }
            if (pageEnterTimes % 2 == 0 && pageEnterTimes != 0) {
                AdCallback adCallback = new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // The ad was shown once; the page carries on.
                    }
                };
                interstitialAd = AdManager.getInstance().loadInterstitial(BaseActivity.this, AdConfig.getInstance().getUnitId(AdType.INTERSTITIALFULL, ""), adCallback);
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.show(this);
                }

            }
        }

        // Reached only by the listed activities, after the checks, so the value tested above is
        // the number of earlier counted pages.
        pageEnterTimes++;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so each visible stretch of a page gets matching exit and enter
        // reports and a paused analytics session.
        Analytics.getInstance().trackPageExit(this.getClass().getCanonicalName());
        Analytics.getInstance().pauseSession(this);
        Map<String, Object> params = new HashMap<>();
        params.put("category", "page_exit");
        if (pageSource != null) {
            params.put("page_source", pageSource);
        }
        Analytics.getInstance().trackEvent(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageEnter(this.getClass().getCanonicalName());
        Analytics.getInstance().resumeSession(this);
        Map<String, Object> params = new HashMap<>();
        params.put("category", "page_enter");
        if (pageSource != null) {
            params.put("page_source", pageSource);
        }
        Analytics.getInstance().trackEvent(params);
    }

    /**
     * Returns false for every subclass that does not override it.
     */
    @Override
    public boolean isAdSuppressed() {
        return false;
    }
}
