/*
 * Covers the failures and branches under the 我的 tab's jobs: refused server calls, failed or
 * skipped reward ads, the top level, empty lists, and the older DailyBenefitsActivity and
 * TaskAdapter screens. It reuses Mine1JobsTest's helpers: watch refuses chosen API calls with a
 * 服务繁忙 error, and waitForStarted builds screens MainActivity starts. NetworkAd.failLoads and
 * AppConfig.skipRewardAd are static switches that outlive a test, so the @After resets both.
 * Balances are read through coins and measured from the seeded 1000.
 */
package com.my.app.mine;

import static com.my.app.mine.Mine1JobsTest.openMine;
import static com.my.app.mine.Mine1JobsTest.view;
import static com.my.app.mine.Mine1JobsTest.waitForProfile;
import static com.my.app.mine.Mine1JobsTest.waitForStarted;
import static com.my.app.mine.Mine1JobsTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.daily_benefits.DailyBenefitsActivity;
import com.my.app.ui.activity.daily_benefits.DailyBenefitsNewActivity;
import com.my.app.ui.activity.invite.InviteActivity;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.my_collect.MyCollectActivity;
import com.my.app.bean.DayTask;
import com.my.app.ui.dialog.utils.LoadingUtils;
import com.my.app.ui.fragment.my.TaskAdapter;
import com.my.app.ui.new_fragments.my.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import appserver.AppServer;
import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.NetworkAd;

/** The rules, branches and error paths the 我的 tab's jobs in Mine1JobsTest rest on. */
public class Mine1RulesTest extends AppTest {

    @After
    public void resetSwitches() {
        NetworkAd.failLoads = false;
        AppConfig.skipRewardAd = false;
    }

    /**
     * Opens 福利 from the 我的 tab and waits until welfareInfo has loaded and the pager sits on the
     * expected level page.
     */
    static DailyBenefitsNewActivity openBenefits(MainActivity main, int level) {
        view(openMine(main), R.id.o0).performClick();
        DailyBenefitsNewActivity benefits = waitForStarted(main, DailyBenefitsNewActivity.class);
        waitUntil("the level pages", () -> benefits.welfareInfo != null && benefits.pager.getCurrentItem() == level);
        return benefits;
    }

    /**
     * The server-side balance every reward is measured against.
     */
    static int coins(AppServer server) {
        return server.user().get("wishCoin").getAsInt();
    }

    // ---- profile and avatar ----

    @Test
    public void aFailedUserInfoLoadToastsAndLeavesTheProfile() {
        MainActivity main = startMain();
        // getUserInfo is refused only after startMain, so start-up requests go through and the
        // refusal meets the load made when the tab is shown.
        watch(server, "getUserInfo");
        MyFragment mine = openMine(main);
        waitForToast("用户信息获取失败");
        // The coin text keeps its initial 0 rather than the seeded 1000.
        assertEquals("0", ((TextView) view(mine, R.id.〇O〇O〇0oo8)).getText().toString());
    }

    @Test
    public void bindingNeedsTheTickedAgreementAndShowsARefusal() {
        MainActivity main = startMain();
        MyFragment mine = openMine(main);
        waitForProfile(mine, "1000");
        view(mine, R.id.〇O8O00oo〇).performClick();
        Dialog confirm = waitForDialogWithView(R.id.〇0〇88);
        // Confirming without ticking oo〇 is refused with a toast and the dialog stays; O〇〇o8
        // dismisses it.
        confirm.findViewById(R.id.〇0〇88).performClick();
        waitForToast("必须先同意以上协议才能继续");
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.O〇〇o8).performClick();
        assertFalse(confirm.isShowing());

        // Now the server refuses the bind request: the ticked confirm shows the server's 服务繁忙
        // message, and neither the server nor the stored user info sets the bound flag.
        watch(server, "bindWechat");
        view(mine, R.id.〇O8O00oo〇).performClick();
        Dialog again = waitForDialogWithView(R.id.〇0〇88);
        again.findViewById(R.id.oo〇).performClick();
        again.findViewById(R.id.〇0〇88).performClick();
        waitForToast("服务繁忙");
        assertEquals(0, server.user().get("isBindingWechatAccount").getAsInt());
        assertEquals(0, (int) AppDataStore.getInstance().getUserInfo().isBindingWechatAccount);
    }

    // ---- 福利 ----

    @Test
    public void theTopLevelsRewardIsClaimedForThatLevel() {
        // reachTopLevel puts the user on level 5, the last page.
        reachTopLevel(server);
        DailyBenefitsNewActivity benefits = openBenefits(startMain(), 5);
        benefits.findViewById(R.id.iv_level_reward).performClick();
        waitForDialogWith("x800");
        // 1000 plus the level-5 reward of 800 makes 1800, and the server stores level 5 as the
        // only claimed level.
        assertEquals(1800, coins(server));
        assertEquals("[5]", server.st.getAsJsonObject("welfare").get("claimedLevels").toString());
    }

    @Test
    public void theDailyRewardWaitsForAWatchedAdAndIsClaimedOnce() {
        DailyBenefitsNewActivity benefits = openBenefits(startMain(), 0);
        // Counting starts once the screen has loaded, so only the claim requests show up.
        Map<String, Integer> requests = watch(server);
        // With the ad failing, the tap toasts, leaves no loading dialog showing and sends no
        // claim: the claim waits for a watched ad.
        NetworkAd.failLoads = true;
        benefits.findViewById(R.id.iv_day_reward).performClick();
        waitForToast("广告加载失败");
        Dialog loading = LoadingUtils.getInstance().dialog;
        assertTrue(loading == null || !loading.isShowing());
        assertNull(requests.get("claimDayReward"));

        NetworkAd.failLoads = false;
        benefits.findViewById(R.id.iv_day_reward).performClick();
        waitForDialogWith("x20");
        // After the ad the level-0 reward of 20 is shown; waiting for isReceiveDayReward makes the
        // next tap meet the claimed state.
        waitUntil("the claimed day", () -> benefits.welfareInfo.isReceiveDayReward == 1);
        benefits.findViewById(R.id.iv_day_reward).performClick();
        waitForToast("已经领取奖励");
        // The repeated tap sent nothing: one request in all, and 1000 plus 20 is 1020.
        assertEquals(1, (int) requests.get("claimDayReward"));
        assertEquals(1020, coins(server));
    }

    @Test
    public void theOldTaskListsVideoTaskEndsItsLoadingWhenTheAdLoadsOrFails() {
        MainActivity main = startMain();
        // A task named 观看创意视频 with status 1 is the video task; its list is built by hand outside
        // any screen.
        DayTask task = new DayTask();
        task.taskName = "观看创意视频";
        task.taskStatus = 1;
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new TaskAdapter(main, Collections.singletonList(task)));
        // RecyclerView binds view holders only during layout, so an exact 1000 by 1000 measure and
        // layout is needed before position 0 has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View action = ((TaskAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).actionText;

        NetworkAd.failLoads = true;
        // The click shows the loading dialog at once; on the failed ad it toasts and LoadingUtils
        // sets its dialog to null rather than just hiding it.
        action.performClick();
        assertTrue(LoadingUtils.getInstance().dialog.isShowing());
        waitForToast("广告加载失败");
        assertNull(LoadingUtils.getInstance().dialog);

        NetworkAd.failLoads = false;
        // With loads working the loading dialog shows again on click and is cleared once the ad
        // plays.
        action.performClick();
        assertTrue(LoadingUtils.getInstance().dialog.isShowing());
        waitUntil("the loading to end as the ad plays", () -> LoadingUtils.getInstance().dialog == null);
    }

    @Test
    public void theDailyRewardClaimedWithoutAnAdShowsItsCountdown() {
        // skipRewardAd lets the day reward be claimed without playing an ad.
        AppConfig.skipRewardAd = true;
        DailyBenefitsNewActivity benefits = openBenefits(startMain(), 0);
        benefits.findViewById(R.id.iv_day_reward).performClick();
        waitForDialogWith("x20");
        waitUntil("the countdown", () -> benefits.findViewById(R.id.ll_countdown).getVisibility() == View.VISIBLE
                && ((TextView) benefits.findViewById(R.id.tv_countdown)).getText().length() > 0);
        // Counting starts after the claim, which proves the second tap's refusal sends no request.
        Map<String, Integer> requests = watch(server);
        benefits.findViewById(R.id.iv_day_reward).performClick();
        waitForToast("已经领取奖励");
        assertNull(requests.get("claimDayReward"));
    }

    @Test
    public void tapsBeforeTheWelfareHasLoadedDoNothing() {
        // Refusing getWelfare before start leaves welfareInfo unloaded; the wait makes sure the
        // refused request happened before the taps.
        Map<String, Integer> requests = watch(server, "getWelfare");
        MainActivity main = startMain();
        view(openMine(main), R.id.o0).performClick();
        DailyBenefitsNewActivity benefits = waitForStarted(main, DailyBenefitsNewActivity.class);
        waitUntil("the refused load", () -> requests.containsKey("getWelfare"));
        benefits.findViewById(R.id.iv_day_reward).performClick();
        benefits.findViewById(R.id.iv_level_reward).performClick();
        // Neither reward tap may send a claim while nothing is loaded.
        assertNull(requests.get("claimDayReward"));
        assertNull(requests.get("claimLevelReward"));
    }

    static void reachTopLevel(AppServer server) {
        // Every seeded person becomes a friend; with 29 login days, plus the one counted on the
        // first request today, and 100 videos, this reaches the top level, 5.
        JsonArray friends = new JsonArray();
        for (JsonElement person : server.st.getAsJsonArray("people")) {
            friends.add(((JsonObject) person).get("accountCode"));
        }
        server.user().add("friends", friends);
        server.user().addProperty("loginDayNum", 29);
        server.user().addProperty("watchVideoNum", 100);
    }

    @Test
    public void theTopLevelsPageShowsItsOwnRewardsAndClaimState() {
        reachTopLevel(server);
        // Level 5 is stored as claimed before the screens open, so both must start in the claimed
        // state.
        server.st.getAsJsonObject("welfare").getAsJsonArray("claimedLevels").add(5);
        DailyBenefitsNewActivity benefits = openBenefits(startMain(), 5);
        // The new screen shows the level-5 amounts, X800 for the level and X150 for the day, and
        // the received icon.
        assertEquals("X800", benefits.levelCoinText.getText().toString());
        assertEquals("X150", benefits.dayCoinText.getText().toString());
        assertEquals(R.mipmap.ic_level_reward_received, shadowOf(benefits.levelRewardButton.getDrawable()).getCreatedFromResId());

        // The older DailyBenefitsActivity is built directly and also opens on level 5; prevArrow
        // moves to level 4's unclaimed 领取 status and nextArrow brings back 已领取, so the status
        // follows the page.
        DailyBenefitsActivity old = Robolectric.buildActivity(DailyBenefitsActivity.class).setup().get();
        waitUntil("the old screen's pages", () -> old.welfareInfo != null && old.levelPager.getCurrentItem() == 5);
        assertEquals("已领取", old.levelRewardStatusText.getText().toString());
        old.prevArrow.performClick();
        assertEquals("领取", old.levelRewardStatusText.getText().toString());
        old.nextArrow.performClick();
        assertEquals("已领取", old.levelRewardStatusText.getText().toString());
        assertEquals("X800", old.dayRewardCountText.getText().toString());
        assertEquals(View.VISIBLE, old.levelRewardButton.getVisibility());
    }

    @Test
    public void theDailyCountdownStopsWithItsScreen() {
        // After rolling the server to a new day, today's dayReward is set to 1 so both screens run
        // their countdown; startMain sets up the app before each screen is built directly.
        server.rollDay();
        server.daily().addProperty("dayReward", 1);
        startMain();
        ActivityController<DailyBenefitsNewActivity> screen = Robolectric.buildActivity(DailyBenefitsNewActivity.class).setup();
        assertCountdownStops(screen, screen.get().countdownText);
        ActivityController<DailyBenefitsActivity> old = Robolectric.buildActivity(DailyBenefitsActivity.class).setup();
        assertCountdownStops(old, old.get().countdownText);
    }

    /** Waits for the countdown's first tick, destroys the screen and checks no tick follows. */
    static void assertCountdownStops(ActivityController<?> screen, TextView countdown) {
        // The first non-empty text proves the timer is ticking.
        waitUntil("the countdown", () -> countdown.getText().length() > 0);
        screen.pause().stop().destroy();
        // The text is cleared after destroy; three seconds of looper time would let any live timer
        // write to it again.
        countdown.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", countdown.getText().toString());
    }

    // ---- 奖品记录 ----

    @Test
    public void aStatusWithoutRecordsShowsTheEmptyView() {
        // Only record 1, the claimable 海岛度假, is removed, so only the claimable tab is empty.
        server.st.getAsJsonArray("records").remove(1);
        MainActivity main = startMain();
        view(openMine(main), R.id.〇8〇〇00).performClick();
        Dialog records = waitForDialogWith("青锋剑客");
        View empty = records.findViewById(R.id.rl_empty);
        // The empty view is hidden while the first tab has records, shown on the claimable tab,
        // and hidden again once the exchanged tab lists 冰霜冲锋.
        assertEquals(View.GONE, empty.getVisibility());
        records.findViewById(R.id.iv_tab_claimable).performClick();
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        records.findViewById(R.id.iv_tab_exchanged).performClick();
        waitForDialogWith("冰霜冲锋");
        assertEquals(View.GONE, empty.getVisibility());
    }

    // ---- 收藏 ----

    @Test
    public void aCollectedCardInSynthesisOpensItsRecordsOrLeadsToTheDrawTab() {
        // The first collected id becomes 101, listed as 青锋剑客, whose card_button opens the
        // prize-record dialog on its synthesising tab.
        server.user().getAsJsonArray("focus").set(0, new JsonPrimitive(101));
        MainActivity main = startMain();
        view(openMine(main), R.id.o〇0).performClick();
        MyCollectActivity collect = waitForStarted(main, MyCollectActivity.class);
        waitUntil("the collected card", () -> findText(collect.getWindow().getDecorView(), "青锋剑客") != null);
        View button = collect.findViewById(R.id.card_button);
        button.performClick();
        waitForDialogWithView(R.id.iv_tab_synthesizing).findViewById(R.id.iv_close).performClick();

        // With no records left the same button offers iv_confirm, which finishes the collection
        // and switches MainActivity to 抽卡, index 1.
        server.st.getAsJsonArray("records").remove(2);
        server.st.getAsJsonArray("records").remove(1);
        server.st.getAsJsonArray("records").remove(0);
        button.performClick();
        waitForDialogWithView(R.id.iv_confirm).findViewById(R.id.iv_confirm).performClick();
        waitUntil("the 抽卡 tab", () -> !main.fragments.get("抽卡").isHidden());
        assertEquals(1, main.bottomNavigation.selectedIndex);
        assertTrue(collect.isFinishing());
    }

    @Test
    public void aRefusedUnfavouriteKeepsTheCardCollected() {
        MainActivity main = startMain();
        view(openMine(main), R.id.o〇0).performClick();
        MyCollectActivity collect = waitForStarted(main, MyCollectActivity.class);
        waitUntil("the collected card", () -> findText(collect.getWindow().getDecorView(), "迷彩步枪") != null);
        // toggleFocus is refused after the list has loaded: the toast shows, the server keeps
        // [201] and the icon stays on.
        watch(server, "toggleFocus");
        collect.findViewById(R.id.card_favorite).performClick();
        waitForToast("操作失败");
        assertEquals("[201]", server.user().get("focus").toString());
        assertEquals(R.mipmap.ic_collect_on, shadowOf(((ImageView) collect.findViewById(R.id.card_favorite))
                .getDrawable()).getCreatedFromResId());
    }

    // ---- 邀请好友 ----

    @Test
    public void noFriendsShowTheEmptyImage() {
        // An empty friends array gives a list with no items and shows the empty image.
        server.user().add("friends", new JsonArray());
        MainActivity main = startMain();
        view(openMine(main), R.id.o〇ooo〇〇〇).performClick();
        InviteActivity invite = waitForStarted(main, InviteActivity.class);
        waitUntil("the empty image", () -> invite.emptyImage.getVisibility() == View.VISIBLE);
        assertEquals(0, invite.friendsRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aFailedImageFetchSharesNothingAndTheSavedImageIsReused() {
        MainActivity main = startMain();
        MyFragment mine = openMine(main);
        waitForProfile(mine, "1000");
        view(mine, R.id.o〇ooo〇〇〇).performClick();
        InviteActivity invite = waitForStarted(main, InviteActivity.class);
        // The share image is cached per account code, and it must not exist before the first
        // share.
        File saved = new File(invite.getCacheDir(), "images/share_" + server.user().get("accountCode").getAsString() + ".png");
        assertFalse(saved.exists());

        // With fetchInviteImg refused, sharing toasts an error and saves nothing.
        watch(server, "fetchInviteImg");
        invite.findViewById(R.id.iv_share).performClick();
        waitForDialogWith("微信好友").findViewById(R.id.Oo80o8O0).performClick();
        waitForToast("分享时出错了");
        assertFalse(saved.exists());

        // A fresh watch counts from here: two shares in a row fetch the image once, the second
        // reusing the saved file.
        Map<String, Integer> requests = watch(server);
        for (int i = 0; i < 2; i++) {
            invite.findViewById(R.id.iv_share).performClick();
            Dialog share = waitForDialogWith("微信好友");
            share.findViewById(R.id.Oo80o8O0).performClick();
            // The dialog must be closed before the toast is awaited, so the next round opens a new
            // dialog.
            waitUntil("the share", () -> !share.isShowing());
            waitForToast("分享成功");
        }
        assertTrue(saved.exists());
        assertEquals(1, (int) requests.get("fetchInviteImg"));
    }
}
