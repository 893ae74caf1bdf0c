/*
 * Drives MainActivity under Robolectric through AppTest's startMain, fake server and wait helpers,
 * and checks what the main screen does on its own: bottom-bar tabs, the tab fragments after
 * recreation, the first 抽卡 visit's reward, the sign-in start, both exit dialogs and the offline
 * error dialog. Each test asserts against the screen and against the server's stored user or daily
 * counters, measured from the seeded 1000 coins. NetworkAd.failLoads is static and shared by every
 * test, so the @After puts it back. The public static helpers tap, pressBack, assertShown and
 * digits idle the main looper where the checks depend on finished fragment transactions.
 */
package com.my.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.app.AppTest;
import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.signin.SigninActivityNew;
import com.my.app.ui.dialog.ExitDialog;
import com.my.app.ui.new_fragments.draw_card.DrawCardFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import unnamed.AppDataStore;
import unnamed.DeviceInfoManager;
import unnamed.InterstitialAd;
import unnamed.NetworkAd;

/** The main screen's own jobs: tabs, the new-user reward, the sign-in prompt, exit, no network. */
public class MainScreenTest extends AppTest {

    /**
     * NetworkAd.failLoads outlives a test in the same JVM; resetting it after each test keeps a
     * failed-ad setup from exitRewardSaysWhyNot or the interstitial test out of later tests.
     */
    @After
    public void adsLoadAgain() {
        NetworkAd.failLoads = false;
    }

    @Test
    public void tabsShowTheirFragments() {
        MainActivity main = startMain();
        // Bar indices run 0 福利, 1 抽卡, 2 我的; each tap must show exactly that fragment and select
        // exactly that icon, including the move back to index 0.
        tap(main, 1);
        assertShown(main, "抽卡", 1);
        tap(main, 2);
        assertShown(main, "我的", 2);
        tap(main, 0);
        assertShown(main, "福利", 0);

        // switchTab also takes names that are not fragment keys: 抽奖 must land on 抽卡 and 商城 on 福利.
        main.switchTab("抽奖");
        assertShown(main, "抽卡", 1);
        main.switchTab("商城");
        assertShown(main, "福利", 0);
        main.switchTab("我的");
        assertShown(main, "我的", 2);
        // Starting from 我的, the pair 商城 then 活动 must leave the 我的 tab showing, so the last check
        // covers both calls together.
        main.switchTab("商城");
        main.switchTab("活动");
        assertShown(main, "我的", 2);
    }

    @Test
    public void recreatedScreenKeepsOneFragmentPerTab() {
        // The activity is built directly rather than through startMain, so the accepted agreement
        // and the post-agreement setup are done by hand first.
        AppDataStore.getInstance().setUserAgreementAccepted(true);
        MainApplication.getInstance().initAfterAgreement();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys the activity and builds a new one whose fragment manager restores the
        // tab fragments; controller.get then returns the new instance.
        controller.recreate();
        MainActivity main = controller.get();
        // Runs the restored fragments' pending transactions before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the tab container count; exactly three means the rebuilt screen
            // reused the restored fragments instead of adding a second set, and containsAll checks
            // its fragments map points at those same instances.
            if (fragment.getId() == R.id.Oo0) {
                tabs.add(fragment);
            }
        }
        assertEquals(3, tabs.size());
        assertTrue(main.fragments.values().containsAll(tabs));
        // A tap after recreation must still switch tabs, which fails if the map held fragments the
        // manager no longer shows.
        tap(main, 1);
        assertShown(main, "抽卡", 1);
    }

    @Test
    public void firstDrawTabVisitClaimsTheNewUserReward() {
        // A fresh install: the device info is read again from this test's storage.
        DeviceInfoManager.instance = null;
        MainActivity main = startMain();
        tap(main, 1);
        // The first visit to 抽卡 raises the reward dialog; its iv_receive view claims the reward.
        Dialog dialog = waitForDialogWithView(R.id.iv_receive);
        dialog.findViewById(R.id.iv_receive).performClick();

        waitForToast("领取成功");
        // coinLayout holds one child per digit, so digits reads the balance as a padded string:
        // the seeded 1000 plus the reward makes 1300, shown as 01300.
        LinearLayout coins = ((DrawCardFragment) main.fragments.get("抽卡")).coinLayout;
        waitUntil("the 抽卡 coins to refresh", () -> "01300".equals(digits(coins)));
        // The claim also closes the dialog, and the server stores both the one-time flag and the
        // new balance.
        assertFalse(dialog.isShowing());
        assertEquals(1, server.user().get("newUserRewardClaimed").getAsInt());
        assertEquals(1300, server.user().get("wishCoin").getAsInt());
    }

    @Test
    public void signinNotDoneTodayOpensTheSigninScreen() {
        MainActivity main = startMain();
        // peek leaves the intent queued for nextStarted; the start is polled for rather than
        // expected right after startMain.
        waitUntil("the sign-in screen to be started", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity signin = nextStarted(main);
        assertTrue(signin instanceof SigninActivityNew);
        // Both screens stay alive: sign-in opens on top of MainActivity instead of replacing it.
        assertFalse(signin.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backKeyExitDialogQuits() {
        MainActivity main = startMain();
        // Back reaches onKeyDown as a single ACTION_DOWN event, the path that raises the exit
        // dialog.
        pressBack(main);
        // The O8〇o0 view finishes MainActivity and kills the process; Robolectric's ShadowProcess
        // records the kill for this pid instead of ending the test JVM.
        waitForDialogWithView(R.id.O8〇o0).findViewById(R.id.O8〇o0).performClick();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyExitDialogTakesTheExitReward() {
        MainActivity main = startMain();
        pressBack(main);
        // The oOO8oOo〇 view plays a rewarded video; the dialog that follows shows x plus the
        // seeded videoRewardNum setting.
        waitForDialogWithView(R.id.oOO8oOo〇).findViewById(R.id.oOO8oOo〇).performClick();
        waitForDialogWith("x" + server.seed.getAsJsonObject("settings").get("videoRewardNum").getAsInt());
        // Today's watched-video count goes from 0 to 1, the balance from 1000 to 1100, and
        // MainActivity stays open.
        assertEquals(1, server.daily().get("videoRewardNum").getAsInt());
        assertEquals(1100, server.user().get("wishCoin").getAsInt());
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitRewardSaysWhyNot() {
        MainActivity main = startMain();
        // Ads are made to fail only after the screen has started, so just the exit reward's video
        // load fails.
        NetworkAd.failLoads = true;
        pressBack(main);
        waitForDialogWithView(R.id.oOO8oOo〇).findViewById(R.id.oOO8oOo〇).performClick();
        waitForToast("广告加载失败");

        NetworkAd.failLoads = false;
        // daily().videoRewardNum is today's count and settings.videoRewardLimit the cap; setting
        // the count equal to the cap makes the next attempt stop at the limit instead of at the
        // ad.
        server.daily().addProperty("videoRewardNum", server.seed.getAsJsonObject("settings").get("videoRewardLimit").getAsInt());
        pressBack(main);
        waitForDialogWithView(R.id.oOO8oOo〇).findViewById(R.id.oOO8oOo〇).performClick();
        waitForToast("今日次数已达上限");
        // Neither the failed ad nor the used-up count paid anything, so the balance is still the
        // seeded 1000.
        assertEquals(1000, server.user().get("wishCoin").getAsInt());
    }

    @Test
    public void exitDialogsShowTheirInterstitialNoMoreThanOnce() {
        MainActivity main = startMain();
        NetworkAd.failLoads = true;
        // Entry counts are kept per page under ExitDialog's canonical class name, the one key both
        // exit dialogs share.
        String page = ExitDialog.class.getCanonicalName();
        // an even count: the Back key's dialog loads the interstitial
        while (AppDataStore.getInstance().getPageEnterTimes(page) % 2 != 0 || AppDataStore.getInstance().getPageEnterTimes(page) == 0) {
            // Raises the count to the next even number above zero: 0 becomes 2, 3 becomes 4, and 2
            // or 4 stay as they are.
            AppDataStore.getInstance().incrementPageEnterTimes(page);
        }
        pressBack(main);
        // With loads failing, this dialog's interstitial ends in the failed state;
        // assertNoSecondShow checks that neither the failure nor a close then shows an ad.
        assertNoSecondShow(showingDialogWithView(R.id.oOO8oOo〇));

        // the other exit dialog counts itself up to the next even count
        AppDataStore.getInstance().incrementPageEnterTimes(page);
        // The count was made odd just above; showExitDialog, given an empty map and null, brings
        // it back to an even count.
        ExitDialog.showExitDialog(main, new HashMap<>(), null);
        assertNoSecondShow(showingDialogWithView(R.id.〇8〇o8));
    }

    /** The dialog's interstitial fails to load, then closes: neither shows an ad while the dialog stays up. */
    static void assertNoSecondShow(Dialog dialog) {
        // Keeps the ad the dialog really loaded, then swaps the static field for a probe whose
        // show only counts calls, so any later show attempt lands in shows.
        InterstitialAd ad = ExitDialog.interstitialAd;
        int[] shows = {0};
        ExitDialog.interstitialAd = new InterstitialAd("probe") {
            @Override
            public void show(Context context) {
                shows[0]++;
            }
        };
        // Running the looper lets the failed load finish before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkAd.FAILED, ad.state);
        // Fires the original ad's close callback by hand; the dialog must stay up and the probe
        // must never be shown.
        ad.listener.onAdClosed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(0, shows[0]);
    }

    @Test
    public void noNetworkShowsTheErrorUntilConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is kept so it can be put back later.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network becomes active before the screen starts, so start-up finds
        // no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity main = startMain();

        // The error dialog's rl_confirm retries; while still offline the retry raises a new
        // dialog, a different instance from the first.
        Dialog error = waitForDialogWithView(R.id.rl_confirm);
        error.findViewById(R.id.rl_confirm).performClick();
        Dialog again = waitForDialogWithView(R.id.rl_confirm);
        assertTrue(again != error);

        // With the saved network back, the next retry goes through: no rl_confirm dialog is left
        // and MainActivity is not finishing.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        again.findViewById(R.id.rl_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, showingDialogWithView(R.id.rl_confirm));
        assertFalse(main.isFinishing());
    }

    public static void tap(MainActivity main, int tab) {
        // Clicking the item posts the tab change; idling the main looper runs the fragment
        // transaction before the caller asserts.
        main.bottomNavigation.itemViews.get(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void pressBack(MainActivity main) {
        // Only the key-down half is sent, straight to onKeyDown, bypassing the window's key
        // dispatch.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Only the named tab's fragment is shown, and only its icon is selected. */
    public static void assertShown(MainActivity main, String title, int index) {
        // Pending transactions run first so visibility reflects the last tap or switchTab.
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : main.fragments.keySet()) {
            // Each fragment must be visible exactly when its key is the title; the key is the
            // failure message, naming the fragment that broke the rule.
            assertEquals(key, key.equals(title), main.fragments.get(key).isVisible());
        }
        for (int i = 0; i < main.bottomNavigation.itemViews.size(); i++) {
            // The same rule for the bar: only the item at index has its O8O00o view selected.
            assertEquals(i == index, main.bottomNavigation.itemViews.get(i).findViewById(R.id.O8O00o).isSelected());
        }
    }

    public static String digits(LinearLayout coins) {
        // Joins each child's tv_coin_digit text in child order; a layout with no children gives an
        // empty string.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < coins.getChildCount(); i++) {
            TextView digit = coins.getChildAt(i).findViewById(R.id.tv_coin_digit);
            text.append(digit.getText());
        }
        return text.toString();
    }
}
