/*
 * Drives the wish-coin offer through MainActivity under Robolectric. startWithCoinInfo starts the
 * app and waits for the day's count to reach AppDataStore. claimFromTab taps the tab's wish-coin
 * entry and the offer dialog's button. The tests then check the shown balance, the test server's
 * user and daily records, and the stored WishCoinInfo against one another. The in-memory info is
 * cleared before each test and the static ad switches are reset after it; the last two tests drive
 * ShowVideoAdReviewDialog and Ad2Dialog on their own.
 */
package com.my.app.welfare;

import static com.my.app.welfare.WelfareTabTest.cardGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.bean.WishCoinInfo;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.dialog.Ad2Dialog;
import com.my.app.ui.dialog.ShowVideoAdReviewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppDataStore;
import unnamed.NetworkAd;
import unnamed.RewardedAd;

/** The wish-coin offer of the 福利 tab: a watched reward video pays free coins, up to the day's count. */
public class WishCoinTest extends AppTest {

    @Before
    public void forgetCoinInfo() {
        // the data store outlives a test; a start-up fetches the day's count afresh
        AppDataStore.getInstance().wishCoinInfo = null;
    }

    /**
     * NetworkAd.failLoads and RewardedAd.closeEarly are static, so without this reset a switch set
     * by one test would change the ads of every later test in the process.
     */
    @After
    public void resetAds() {
        NetworkAd.failLoads = false;
        RewardedAd.closeEarly = false;
    }

    /**
     * Returns only once getWishCoinInfo is non-null, so a test's own setWishCoinInfo comes after
     * the start-up fetch rather than racing it.
     */
    static MainActivity startWithCoinInfo() {
        MainActivity main = startMain();
        cardGrid(main, 0);
        waitUntil("the day's wish-coin count", () -> AppDataStore.getInstance().getWishCoinInfo() != null);
        return main;
    }

    /**
     * Asserts only that the offer dialog closes on its button tap; the caller waits for whatever
     * follows, whether a reward dialog or a toast.
     */
    static void claimFromTab(MainActivity main) {
        main.findViewById(R.id.wish_coin_layout).performClick();
        // The offer dialog is found by the very view that is then tapped.
        Dialog offer = waitForDialogWithView(R.id.〇〇O8〇0〇);
        offer.findViewById(R.id.〇〇O8〇0〇).performClick();
        assertFalse(offer.isShowing());
    }

    /**
     * The balance as the tab shows it, compared as text, e.g. "1000".
     */
    static String coins(MainActivity main) {
        return ((TextView) main.findViewById(R.id.wish_coin_text)).getText().toString();
    }

    /**
     * The user's wishCoin as the server holds it, so a payment is checked off-screen as well as on
     * the tab.
     */
    int serverCoins() {
        return server.user().get("wishCoin").getAsInt();
    }

    /**
     * Starting from 1000 coins, one claim pays 50. The reward dialog shows x50, tab and server
     * both reach 1050, and the day's count becomes 1 on the server and in the store.
     */
    @Test
    public void watchingTheVideoPaysCoinsAndCountsTheDay() {
        MainActivity main = startWithCoinInfo();
        waitUntil("the coins", () -> "1000".equals(coins(main)));

        claimFromTab(main);
        Dialog got = waitForDialogWithView(R.id.tv_reward_num);
        assertEquals("x50", ((TextView) got.findViewById(R.id.tv_reward_num)).getText().toString());
        waitUntil("the new balance", () -> "1050".equals(coins(main)));
        assertEquals(1050, serverCoins());
        assertEquals(1, server.daily().get("receiveNow").getAsInt());
        assertEquals(Integer.valueOf(1), AppDataStore.getInstance().getWishCoinInfo().receiveNow);
        got.findViewById(R.id.iv_confirm).performClick();
        assertFalse(got.isShowing());

        // the day's count is read back from storage once the memory copy is gone (a new process)
        AppDataStore.getInstance().wishCoinInfo = null;
        // With the memory copy gone, the claim must find count 1 in storage and raise it to 2,
        // while the balance goes 1050 + 50 = 1100.
        claimFromTab(main);
        waitUntil("the second payment", () -> "1100".equals(coins(main)));
        assertEquals(Integer.valueOf(2), AppDataStore.getInstance().getWishCoinInfo().receiveNow);
    }

    /**
     * Four refusals in turn on one activity, each shown as a toast: stored count at the limit,
     * server count at the limit, a video closed early, a failed load. At the end neither balance
     * has moved from 1000.
     */
    @Test
    public void refusalsReachTheUser() {
        MainActivity main = startWithCoinInfo();

        // the stored count at the day's limit: no video, nothing paid
        WishCoinInfo used = new WishCoinInfo();
        used.receiveMaxLimit = 20;
        used.receiveNow = 20;
        AppDataStore.getInstance().setWishCoinInfo(used);
        claimFromTab(main);
        waitForToast("今日金币获取已达上限，请明日再来!");

        // the server's own count at the limit: its message is shown, nothing paid
        used.receiveNow = 5;
        // The stored count is below the limit again, so the claim gets past the local check and
        // the server's receiveNow of 20 refuses it.
        AppDataStore.getInstance().setWishCoinInfo(used);
        server.daily().addProperty("receiveNow", 20);
        claimFromTab(main);
        waitForToast("今日次数已达上限");

        // a video closed before its end, and a video that fails to load
        RewardedAd.closeEarly = true;
        claimFromTab(main);
        waitForToast("看完视频才可领取奖励～");
        // Cleared before the next case so that only the load failure is in play.
        RewardedAd.closeEarly = false;
        NetworkAd.failLoads = true;
        claimFromTab(main);
        waitForToast("广告加载失败");

        // Runs whatever is still queued on the main looper, so a late payment would show up in the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, serverCoins());
        assertEquals("1000", coins(main));
        // Dialogs shown earlier stay in the shadow list, so only a reward dialog still on screen
        // counts as a payment.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.tv_reward_num) != null);
        }
    }

    /**
     * The review video's dialog: an early quit stops its countdown, so a dialog shown again counts
     * once a second; a finished video pays one reward and no failure.
     */
    @Test
    public void reviewVideoCountsDownOnceAndRewardsOnce() throws Exception {
        MainActivity main = startMain();
        List<String> events = new ArrayList<>();
        ShowVideoAdReviewDialog.Listener listener = new ShowVideoAdReviewDialog.Listener() {
            public void onClose() { events.add("close"); }
            public void onFailure() { events.add("failure"); }
            public void onReward(long t) { events.add("reward"); }
        };
        // Closing at once: tv_close brings up an Ad2Dialog whose tv_confirm quits, which must
        // report failure and then close.
        ShowVideoAdReviewDialog.show(main, listener, 0);
        ShowVideoAdReviewDialog.getDialog().findViewById(R.id.tv_close).performClick();
        Ad2Dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("failure", "close"), events);

        events.clear();
        ShowVideoAdReviewDialog.show(main, listener, 0);
        // Real time passes here; the bound of 12 fails if a countdown left from the first show
        // ticks alongside the new one.
        Thread.sleep(2500);
        assertTrue("countdown " + ShowVideoAdReviewDialog.getCountdown(), ShowVideoAdReviewDialog.getCountdown() >= 12);

        // Finishing the video through its completion listener and then closing must report reward
        // before close, with no failure.
        shadowOf(ShowVideoAdReviewDialog.videoView).getOnCompletionListener().onCompletion(null);
        ShowVideoAdReviewDialog.getDialog().findViewById(R.id.tv_close).performClick();
        // Runs posted callbacks so that every event has arrived before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("reward", "close"), events);
        assertFalse(ShowVideoAdReviewDialog.getDialog().isShowing());
    }

    @Test
    public void storedInfoWithoutTheDaysCountStillPays() {
        MainActivity main = startWithCoinInfo();
        // a limit above 20 and no count: the offer counts the missing count as 20, so 10 remain
        WishCoinInfo info = new WishCoinInfo();
        info.receiveMaxLimit = 30;
        AppDataStore.getInstance().setWishCoinInfo(info);
        claimFromTab(main);
        waitForDialogWithView(R.id.tv_reward_num);
        waitUntil("the new balance", () -> "1050".equals(coins(main)));
        // 21 = 20 (the missing count taken as 20) + 1; a count left null or restarted at 1 fails
        // here.
        assertEquals(Integer.valueOf(21), AppDataStore.getInstance().getWishCoinInfo().receiveNow);
    }

    @Test
    public void leaveVideoPromptClosesTheDialogTapped() {
        // Two prompts on one plain activity: cancelling the first must close that one only and
        // call onCancel exactly once.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, because the anonymous listener cannot assign to a captured local int.
        int[] cancels = {0};
        Ad2Dialog.Listener listener = new Ad2Dialog.Listener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                cancels[0]++;
            }
        };
        Ad2Dialog.showRewardExitDialog(host, 10, listener);
        Dialog first = latestDialog();
        Ad2Dialog.showRewardExitDialog(host, 10, listener);
        Dialog second = latestDialog();
        first.findViewById(R.id.tv_cancel).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals(1, cancels[0]);
    }
}
