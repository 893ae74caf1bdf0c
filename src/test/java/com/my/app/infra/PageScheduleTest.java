/*
 * Tests the rules shared by every screen: how AppDataStore keeps a count of entries per page, how
 * BaseActivity decides which secondary pages load an interstitial, and whether the store's values
 * survive being read back by a new store. It also checks that the store does not hold on to a
 * closed page, and that the custom ad adapters report loads, shows, closes and failures to the
 * mediation in order. Pages are built and set up at once through Robolectric, and the main looper
 * is idled wherever a result arrives by a posted message. How new the user is comes from the
 * first-launch time in SharedPreferences, which the tests rewrite before the schedule is read.
 */
package com.my.app.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.my.app.AppTest;
import com.my.app.MainApplication;
import com.my.app.bean.RegisterLogin;
import com.my.app.bean.UserInfo;
import com.my.app.bean.VideoSpeed;
import com.my.app.bean.WishBallWishCoinInfo;
import com.my.app.bean.WishCoinInfo;
import com.my.app.sdk.ad.ads.gdt2.MyGMCustomFullVideoAdapter;
import com.my.app.sdk.ad.ads.pangle.MyGMCustomInterstitialAdapter;
import com.my.app.sdk.ad.ads.pangle.MyGMCustomSplashAdapter;
import com.my.app.ui.activity.about.AboutActivity;
import com.my.app.ui.activity.help.HelpActivity;
import com.my.app.ui.activity.photo.PhotoActivity;
import com.my.app.ui.base.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdType;
import unnamed.AppDataStore;
import unnamed.DeviceInfoManager;
import unnamed.InterstitialAd;
import unnamed.InterstitialPreloader;

/**
 * The rules the screens rest on: the per-page enter counts kept in AppDataStore, the interstitial
 * schedule of the secondary pages in BaseActivity, the store's values surviving a new start, and
 * the custom ad adapters telling the mediation what became of their loads and shows.
 */
public class PageScheduleTest extends AppTest {
    /**
     * Pages are counted under their canonical class name, so this is the key About's count is read
     * back under.
     */
    static final String ABOUT = AboutActivity.class.getCanonicalName();

    /** Makes this install's first launch the given time ago (a new user is one within a day). */
    static void firstLaunchedAgo(long millis) {
        // commit() writes synchronously, so refresh() below sees the new time.
        MainApplication.getContext().getSharedPreferences("device_info", Context.MODE_PRIVATE).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - millis).commit();
        DeviceInfoManager.getInstance().refresh();
    }

    static <T extends Activity> T open(Class<T> page) {
        return Robolectric.buildActivity(page).setup().get();
    }

    /**
     * Opens nine secondary pages, About and Help in turn, with a page outside the schedule before
     * each, and answers which visits (1-based) loaded an interstitial.
     */
    static List<Integer> visitsWithInterstitial() {
        // The schedule counts through a static field, so it is reset here to make each run start
        // from the same place.
        BaseActivity.pageEnterTimes = 0;
        List<Integer> visits = new ArrayList<>();
        for (int visit = 1; visit <= 9; visit++) {
            // PhotoActivity is opened before each secondary page. It must not move the schedule,
            // or the visits found would shift.
            open(PhotoActivity.class);
            // Odd visits open About and even visits open Help, so the schedule counts secondary
            // pages in general, not one page.
            Class<? extends BaseActivity> secondary = visit % 2 == 1 ? AboutActivity.class : HelpActivity.class;
            BaseActivity<?> page = open(secondary);
            // A visit counts as having an ad when the page set an interstitial, not when one was
            // shown.
            if (page.interstitialAd != null) {
                visits.add(visit);
            }
        }
        return visits;
    }

    @Test
    public void aNewUserGetsAnInterstitialOnEveryFourthSecondaryPageAfterTheFirst() {
        firstLaunchedAgo(0);
        // A new user (first launch 0 ms ago) gets an interstitial on visits 5 and 9 only.
        assertEquals(List.of(5, 9), visitsWithInterstitial());
    }

    @Test
    public void anOldUserGetsOneOnEverySecond() {
        firstLaunchedAgo(2 * DeviceInfoManager.NEW_USER_PERIOD_MS);
        // Twice the new-user period ago counts as an old user, who gets one on every odd visit
        // from 3 on.
        assertEquals(List.of(3, 5, 7, 9), visitsWithInterstitial());
    }

    @Test
    public void aClosedInterstitialIsNotShownAgain() {
        firstLaunchedAgo(2 * DeviceInfoManager.NEW_USER_PERIOD_MS);
        int[] shows = {0};
        // This subclass counts calls to show() and still runs the normal show.
        InterstitialAd preloaded = new InterstitialAd("u1") {
            @Override
            public void show(Context context) {
                shows[0]++;
                super.show(context);
            }
        };
        // Marked as loaded and placed in the preloader, so the page takes this ad instead of
        // loading its own.
        preloaded.state = InterstitialAd.LOADED;
        InterstitialPreloader.getInstance().preloadedAd = preloaded;
        // As an old user, an entry count of 2 makes the next page the third visit, which takes an
        // interstitial.
        BaseActivity.pageEnterTimes = 2;

        assertEquals(preloaded, open(HelpActivity.class).interstitialAd);
        // The show is posted to the main looper, so the count is read only after it runs. One show
        // means the ad was not shown a second time.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shows[0]);
    }

    @Test
    public void eachPageCountsItsOwnEntriesAcrossStartsAndAboutAdsOnItsEvenCounts() {
        List<Integer> visits = new ArrayList<>();
        for (int visit = 1; visit <= 5; visit++) {
            // interstitialAd2 is About's own ad, separate from the shared schedule.
            if (open(AboutActivity.class).interstitialAd2 != null) {
                visits.add(visit);
            }
        }
        open(HelpActivity.class);
        // About reads its count once BaseActivity has added this visit: every second visit.
        assertEquals(List.of(2, 4), visits);

        AppDataStore restarted = new AppDataStore();
        restarted.init(MainApplication.getContext());
        // A new AppDataStore reads the counts back: About 5 and Help 1, each page under its own
        // key.
        assertEquals(5, restarted.getPageEnterTimes(ABOUT));
        assertEquals(1, restarted.getPageEnterTimes(HelpActivity.class.getCanonicalName()));
    }

    @Test
    public void storedValuesAreReadBackAfterANewStart() {
        AppDataStore store = AppDataStore.getInstance();
        WishCoinInfo wishCoinInfo = new WishCoinInfo();
        wishCoinInfo.receiveNow = 3;
        wishCoinInfo.receiveMaxLimit = 20;
        store.setWishCoinInfo(wishCoinInfo);
        VideoSpeed videoSpeed = new VideoSpeed();
        videoSpeed.videoSpeedNum = 1;
        store.setVideoSpeed(videoSpeed);
        store.setWishBallWishCoinInfo(new WishBallWishCoinInfo());
        RegisterLogin login = new RegisterLogin();
        login.accountCode = "a1";
        store.saveLogin(login);
        UserInfo userInfo = new UserInfo();
        userInfo.wishCoin = 42;
        store.setUserInfo(userInfo);
        store.setUserAgreementAccepted(true);
        store.setMusicEnabled(false);
        store.setLatestSelectTab(2);
        store.setAdEnabled(AdType.REWARDED_VIDEO, true);
        store.setAdPreloadingEnabled(AdType.INTERSTITIALFULL, true);
        store.setAdShowIntervals(AdType.INTERSTITIALFULL, 30000);
        store.setAdLatestShowTimeMillis(AdType.NATIVE, 1234L);
        store.setReleaseAdUnitIds(AdType.SPLASH, List.of("u1"));

        // A second instance, initialised from the same Context, must read back every value the
        // first one set, object fields included.
        AppDataStore restarted = new AppDataStore();
        restarted.init(MainApplication.getContext());
        assertEquals(3, (int) restarted.getWishCoinInfo().receiveNow);
        assertEquals(1, (int) restarted.getVideoSpeed().videoSpeedNum);
        assertNotNull(restarted.getWishBallWishCoinInfo());
        assertEquals("a1", restarted.getRegisterLogin().accountCode);
        assertEquals(42, (int) restarted.getUserInfo().wishCoin);
        assertTrue(restarted.isUserAgreementAccepted());
        assertFalse(restarted.isMusicEnabled());
        assertEquals(2, restarted.getLatestSelectTab());
        assertTrue(restarted.isAdEnabled(AdType.REWARDED_VIDEO));
        assertTrue(restarted.isAdPreloadingEnabled(AdType.INTERSTITIALFULL));
        // Per-AdType settings come back under the type they were stored with.
        assertEquals(30000, restarted.getAdShowIntervals(AdType.INTERSTITIALFULL));
        assertEquals(1234L, restarted.getAdLatestShowTimeMillis(AdType.NATIVE));
        assertEquals(List.of("u1"), restarted.getReleaseAdUnitIds(AdType.SPLASH));
    }

    /** Opens a page, registers its text views with the store, closes the page and lets it go. */
    static WeakReference<Activity> closedPageWithRegisteredViews() {
        // setup() runs the page through create, start and resume before any views are registered.
        ActivityController<PhotoActivity> page = Robolectric.buildActivity(PhotoActivity.class).setup();
        AppDataStore store = AppDataStore.getInstance();
        // Each view is built on the page as its Context, so a store that keeps the view strongly
        // would keep the page too.
        store.addGoldView(new TextView(page.get()));
        store.addEnergyView(new TextView(page.get()));
        store.addWishCoinView(new TextView(page.get()));
        store.addCardNumView(new TextView(page.get()));
        shadowOf(Looper.getMainLooper()).idle();
        page.pause().stop().destroy();
        // Only a weak reference leaves this method, so the calling test holds no strong path to
        // the page.
        return new WeakReference<>(page.get());
    }

    @Test
    public void theStoreDoesNotKeepAClosedPageThroughItsViews() {
        WeakReference<Activity> page = closedPageWithRegisteredViews();
        // Asks for up to 20 collections, idling the looper between them so posted work that still
        // holds the page can finish. The loop stops as soon as the page is gone.
        for (int i = 0; i < 20 && page.get() != null; i++) {
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(page.get());
    }

    @Test
    public void theAdAdaptersReportLoadsShowsAndClosesToTheMediation() {
        Activity activity = open(PhotoActivity.class);
        MyGMCustomFullVideoAdapter fullVideo = new MyGMCustomFullVideoAdapter();
        fullVideo.load(activity, new GMAdSlotFullVideo(), new GMCustomServiceConfig("gdt-1"));
        MyGMCustomInterstitialAdapter interstitial = new MyGMCustomInterstitialAdapter();
        interstitial.load(activity, new GMAdSlotInterstitial(), new GMCustomServiceConfig("pangle-1"));
        MyGMCustomSplashAdapter splash = new MyGMCustomSplashAdapter();
        splash.load(activity, new GMAdSlotSplash(), new GMCustomServiceConfig("pangle-2"));
        // The loads report through the main looper, so it is idled before the full-video ad is
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        fullVideo.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // The full-video adapter reports its load, its show and its close in that order. The other
        // two were only loaded, so each reports only its load.
        assertEquals(List.of("loadSuccess", "show", "closed"), fullVideo.reports);
        assertEquals(List.of("loadSuccess"), interstitial.reports);
        assertEquals(List.of("loadSuccess"), splash.reports);
    }

    @Test
    public void theAdAdaptersReportAFailedLoadToTheMediation() {
        Activity activity = open(PhotoActivity.class);
        MyGMCustomFullVideoAdapter fullVideo = new MyGMCustomFullVideoAdapter();
        // An empty id makes every load fail. Each failure report carries the code and message its
        // own network gives, so the full-video text differs from the other two.
        fullVideo.load(activity, new GMAdSlotFullVideo(), new GMCustomServiceConfig(""));
        MyGMCustomInterstitialAdapter interstitial = new MyGMCustomInterstitialAdapter();
        interstitial.load(activity, new GMAdSlotInterstitial(), new GMCustomServiceConfig(""));
        MyGMCustomSplashAdapter splash = new MyGMCustomSplashAdapter();
        splash.load(activity, new GMAdSlotSplash(), new GMCustomServiceConfig(""));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("loadFail:4001 placement id is empty"), fullVideo.reports);
        assertEquals(List.of("loadFail:40006 ad id is empty"), interstitial.reports);
        assertEquals(List.of("loadFail:40006 ad id is empty"), splash.reports);
    }
}
