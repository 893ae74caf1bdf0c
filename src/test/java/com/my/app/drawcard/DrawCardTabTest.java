/*
 * Drives the 抽卡 tab of MainActivity, the DrawCardFragment, through taps and checks each result on
 * two sides. On the screen it reads the remaining count, the zero-padded coin row, the pool grids
 * and the dialogs. On the server it reads the JSON state behind `server`. Tests shape that state
 * before or after openTab, so they can show the tab a pool the server no longer holds. Static
 * switches on AppConfig, NetworkAd and RewardedAd choose the free, failed-load and early-close
 * paths. @After puts them back because they outlive a single test. With the seed as the tests read
 * it, package 1 holds 21 cards (4 normal slots, 2 super), package 2 holds 16, the user has 1000
 * coins and a draw costs 150.
 */
package com.my.app.drawcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.card_holder.CardHolderNewActivity;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.popular_listings.PopularListingsActivity;
import com.my.app.ui.fragment.home.VPInstance;
import com.my.app.ui.fragment.lottery.LotteryFragment;
import com.my.app.ui.new_fragments.draw_card.DrawCardFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AdType;
import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.DeviceInfoManager;
import unnamed.NetworkAd;
import unnamed.RewardedAd;

/** The 抽卡 tab: package tabs, wish pools, draw, open, refresh, pool cards and the other buttons. */
public class DrawCardTabTest extends AppTest {
    MainActivity main;
    DrawCardFragment tab;

    @After
    public void resetSwitches() {
        // These are static flags, so a test that sets one would otherwise leak it into every later
        // test in the same JVM.
        AppConfig.FREE = false;
        AppConfig.cardBoxEnabled = false;
        NetworkAd.failLoads = false;
        RewardedAd.closeEarly = false;
    }

    /** Opens MainActivity, taps 抽卡 as a user who has had the new-user reward, waits for the pool. */
    void openTab() {
        // Marking the new-user reward as shown keeps its dialog from covering the tab.
        DeviceInfoManager.getInstance().markNewUserRewardShown();
        main = startMain();
        // Item 1 of the bottom bar is the 抽卡 tab, which is registered under that title in
        // main.fragments.
        main.bottomNavigation.itemViews.get(1).performClick();
        tab = (DrawCardFragment) main.fragments.get("抽卡");
        // Both the remaining count and the coin digits fill in from server answers. Tests must not
        // read either before this wait.
        waitUntil("the pool and the coins", () -> tab.remainCountText.getText().length() > 0
                && tab.coinLayout.getChildCount() > 0);
    }

    View view(int id) {
        return tab.getView().findViewById(id);
    }

    /** The digits the coin row shows. */
    String coins() {
        // The row holds one TextView per digit, so 1000 coins read as "01000" and 850 as "00850".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < tab.coinLayout.getChildCount(); i++) {
            text.append(((TextView) tab.coinLayout.getChildAt(i)).getText());
        }
        return text.toString();
    }

    void waitForRemaining(String count) {
        // contentEquals compares against the CharSequence that TextView holds without converting
        // it to a String first.
        waitUntil("remaining " + count, () -> count.contentEquals(tab.remainCountText.getText()));
    }

    /** Confirms the "refresh the pool" prompt. */
    static void confirmRefreshPrompt() {
        // Waits for the dialog that holds the view with this id, then taps that same view as the
        // prompt's confirm.
        waitForDialogWithView(R.id.〇8〇O08〇〇0).findViewById(R.id.〇8〇O08〇〇0).performClick();
    }

    JsonObject pool(int pack, String which) {
        // Answers the live JSON object of the server's package, so any addProperty on it changes
        // what the server serves next.
        return server.pack(pack).getAsJsonObject(which);
    }

    /** Sets every count in both pools of package 1 on the server. */
    void setPackOne(int count) {
        // Zeroes, or sets to `count`, every card in both the normal and the super pool. With 0,
        // package 1 is fully drained while the tab still shows whatever it last loaded.
        for (String which : new String[] {"pool", "superPool"}) {
            for (String id : pool(1, which).keySet()) {
                pool(1, which).addProperty(id, count);
            }
        }
    }

    int owned() {
        int total = 0;
        // Sums the server's owned counts over the ids in the user's owned map, so any new card, or
        // a second copy, raises the total by one.
        for (String id : server.user().getAsJsonObject("owned").keySet()) {
            total += server.owned(Integer.parseInt(id));
        }
        return total;
    }

    /** The card whose count in package 1's pools is one below the seed's. */
    int drawnFromPackOne() {
        for (String which : new String[] {"pool", "superPool"}) {
            // Package 1 is the first entry of the seed's packages array.
            JsonObject seeded = server.seed.getAsJsonArray("packages").get(0).getAsJsonObject().getAsJsonObject(which);
            for (String id : seeded.keySet()) {
                // A card qualifies when its current count is exactly one below its seeded count.
                // After a single draw from a pool that has not been changed otherwise, that is the
                // drawn card. The normal pool is searched before the super pool.
                if (seeded.get(id).getAsInt() - 1 == pool(1, which).get(id).getAsInt()) {
                    return Integer.parseInt(id);
                }
            }
        }
        // Fails the test if no count dropped by exactly one.
        throw new AssertionError("no card was taken from package 1");
    }

    String cardName(int cardId) {
        return server.card(cardId).get("name").getAsString();
    }

    long lastRewardedShow() {
        // Zero means no rewarded video has been shown since the store was set up; any positive
        // value means one was shown.
        return AppDataStore.getInstance().getAdLatestShowTimeMillis(AdType.REWARDED_VIDEO);
    }

    // ---- jobs ----

    @Test
    public void tabLoadShowsPackagesPoolAndCoins() {
        openTab();
        ViewGroup tabs = (ViewGroup) view(R.id.layout_package_tabs);
        // Two package tabs, with the first one selected, which is why the grids and the count
        // belong to package 1.
        assertEquals(2, tabs.getChildCount());
        assertEquals("英雄卡包", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_tab_title)).getText().toString());
        assertEquals("时装卡包", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_tab_title)).getText().toString());
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.iv_tab_selected).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getChildAt(1).findViewById(R.id.iv_tab_selected).getVisibility());
        RecyclerView superPool = (RecyclerView) view(R.id.rv_super_pool);
        RecyclerView normalPool = (RecyclerView) view(R.id.rv_wish_pool);
        // Package 1 fills 2 super slots and 4 normal slots, and its counts add up to 21.
        waitUntil("the grids", () -> superPool.getChildCount() == 2 && normalPool.getChildCount() == 4);
        assertEquals("21", tab.remainCountText.getText().toString());
        assertEquals("01000", coins());
    }

    @Test
    public void tappingAPackageTabLoadsItsPool() {
        openTab();
        ViewGroup tabs = (ViewGroup) view(R.id.layout_package_tabs);
        tabs.getChildAt(1).performClick();
        // Package 2's pool counts add up to 16 and fill 3 normal slots.
        waitForRemaining("16");
        RecyclerView normalPool = (RecyclerView) view(R.id.rv_wish_pool);
        waitUntil("three normal cards", () -> normalPool.getChildCount() == 3);
        assertEquals(View.INVISIBLE, tabs.getChildAt(0).findViewById(R.id.iv_tab_selected).getVisibility());
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.iv_tab_selected).getVisibility());
    }

    @Test
    public void drawBuysACardForTheSelectedPackageAndReloadsThePoolOnContinue() {
        openTab();
        int before = owned();
        view(R.id.iv_draw).performClick();
        Dialog congratulations = waitForDialogWithView(R.id.Oo88o);
        // The card is bought before the congratulations dialog appears: one more owned card, and
        // 1000 − 150 = 850 coins left on the server.
        assertEquals(before + 1, owned());
        assertEquals(cardName(drawnFromPackOne()), ((TextView) congratulations.findViewById(R.id.O〇0O8o8o)).getText().toString());
        assertEquals(850, server.user().get("wishCoin").getAsInt());
        waitUntil("850 coins on the row", () -> "00850".equals(coins()));
        // The stored UserInfo is updated too, not just the server.
        assertEquals(before + 1, AppDataStore.getInstance().getUserInfo().cardNum);
        // The remaining count stays at 21 while the dialog is up. The pool reloads only when
        // continue is tapped below, and then it drops to 20.
        assertEquals("21", tab.remainCountText.getText().toString());
        // This view opens the synthesis dialog for the same card.
        congratulations.findViewById(R.id.〇o8o).performClick();
        Dialog synthesis = waitForDialogWithView(R.id.add_view_one);
        assertEquals(cardName(drawnFromPackOne()), ((TextView) synthesis.findViewById(R.id.tv_name)).getText().toString());
        synthesis.findViewById(R.id.iv_close).performClick();
        // Tapping continue closes the dialog and reloads the pool.
        congratulations.findViewById(R.id.〇8〇O8).performClick();
        waitForRemaining("20");
        assertFalse(congratulations.isShowing());
    }

    @Test
    public void drawWithTooFewCoinsOffersWishCoins() {
        // With 150 coins, tapping draw ends in the wish-coin offer instead of a purchase.
        server.user().addProperty("wishCoin", 150);
        openTab();
        view(R.id.iv_draw).performClick();
        waitForDialogWithView(R.id.〇〇O8〇0〇).findViewById(R.id.〇〇O8〇0〇).performClick();
        // Taking the offer shows the reward dialog. The row then shows 200, a 50-coin reward on
        // top of 150.
        waitForDialogWithView(R.id.tv_reward_num).findViewById(R.id.iv_confirm).performClick();
        waitUntil("200 coins on the row", () -> "00200".equals(coins()));
        // The server's pool is untouched, so no card was bought.
        assertEquals(21, server.wishPool(server.pack(1)).get("remainCardPackageNum").getAsInt());
    }

    @Test
    public void drawOnAnEmptyPoolOffersARefreshThatRefillsIt() {
        // Draining the pool before the tab opens makes it show 0. The draw then goes straight to
        // the refresh prompt instead of calling the server.
        setPackOne(0);
        openTab();
        assertEquals("0", tab.remainCountText.getText().toString());
        view(R.id.iv_draw).performClick();
        confirmRefreshPrompt();
        waitForRemaining("21");
        // Refreshing from this prompt costs no coins.
        assertEquals(1000, server.user().get("wishCoin").getAsInt());
    }

    @Test
    public void drawRefusedByTheServerAsEmptyOffersARefresh() {
        // Card 101 held 6 of the 21, so the tab opens showing 15.
        pool(1, "pool").addProperty("101", 0);
        openTab();
        assertEquals("15", tab.remainCountText.getText().toString());
        // The pool is drained only after the tab loaded it. The tab still shows 15 and lets the
        // draw reach the server, whose refusal produces the toast and then the refresh prompt.
        setPackOne(0);
        view(R.id.iv_draw).performClick();
        waitForToast("卡池已空，请刷新卡池");
        confirmRefreshPrompt();
        waitForRemaining("21");
        assertEquals(1000, server.user().get("wishCoin").getAsInt());
    }

    @Test
    public void openCardPackageAfterTheAdGivesACardWithoutCoins() {
        openTab();
        int before = owned();
        view(R.id.iv_open_card_package).performClick();
        Dialog congratulations = waitForDialogWithView(R.id.Oo88o);
        // The open shows a rewarded video first. The card it gives costs no coins, which stay at
        // 1000.
        assertTrue(lastRewardedShow() > 0);
        assertEquals(before + 1, owned());
        assertEquals(1000, server.user().get("wishCoin").getAsInt());
        assertEquals(before + 1, AppDataStore.getInstance().getUserInfo().cardNum);
        // Unlike a draw, an open lowers the remaining count without waiting for continue.
        waitForRemaining("20");
        congratulations.findViewById(R.id.〇8〇O8).performClick();
        assertFalse(congratulations.isShowing());
    }

    @Test
    public void openCardPackageInFreeModeNeedsNoAd() {
        AppConfig.FREE = true;
        openTab();
        int before = owned();
        view(R.id.iv_open_card_package).performClick();
        waitForDialogWithView(R.id.Oo88o);
        assertEquals(before + 1, owned());
        waitForRemaining("20");
        // Free mode opens the package without showing any rewarded video.
        assertEquals(0, lastRewardedShow());
    }

    @Test
    public void openCardPackageWithoutTheRewardOpensNothing() {
        openTab();
        int before = owned();
        // The rewarded video closes before it pays out, so no card is given.
        RewardedAd.closeEarly = true;
        view(R.id.iv_open_card_package).performClick();
        waitForToast("看完视频才可领取奖励～");
        assertEquals(before, owned());
        pool(1, "pool").addProperty("101", 0);
        // Clears the earlier toast, so the wait below can only pass on a new one.
        ShadowToast.reset();
        view(R.id.iv_refresh).performClick();
        confirmRefreshPrompt();
        waitForToast("看完视频才可领取奖励～");
        // The refresh behind the same early-closed video leaves the server's pool drained.
        assertEquals(0, pool(1, "pool").get("101").getAsInt());
    }

    @Test
    public void refreshRefillsTheCurrentPoolAfterTheAd() {
        pool(1, "pool").addProperty("101", 0);
        openTab();
        assertEquals("15", tab.remainCountText.getText().toString());
        view(R.id.iv_refresh).performClick();
        confirmRefreshPrompt();
        waitForRemaining("21");
        // A refresh started from iv_refresh goes through a rewarded video before the pool is
        // refilled to 21.
        assertTrue(lastRewardedShow() > 0);
    }

    @Test
    public void refreshCardInFreeModeRefillsAtOnce() {
        AppConfig.FREE = true;
        pool(1, "pool").addProperty("101", 0);
        openTab();
        view(R.id.iv_refresh_card).performClick();
        confirmRefreshPrompt();
        waitForToast("刷新成功");
        waitForRemaining("21");
        // In free mode, iv_refresh_card refills the pool with a success toast and no video.
        assertEquals(0, lastRewardedShow());
    }

    @Test
    public void tappingAPoolCardPreviewsItThenOpensItsSynthesis() {
        openTab();
        RecyclerView superPool = (RecyclerView) view(R.id.rv_super_pool);
        waitUntil("the super pool", () -> superPool.getChildCount() == 2);
        superPool.getChildAt(0).performClick();
        // Super slot 0 holds card 103. Tapping it opens a preview carrying the card's name.
        Dialog preview = waitForDialogWith(cardName(103));
        // The preview's button leads to the synthesis dialog of the same card.
        preview.findViewById(R.id.〇o8o).performClick();
        Dialog synthesis = waitForDialogWithView(R.id.add_view_one);
        assertEquals(cardName(103), ((TextView) synthesis.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void tappingASoldOutPoolCardOffersARefresh() {
        pool(1, "pool").addProperty("101", 0);
        openTab();
        RecyclerView normalPool = (RecyclerView) view(R.id.rv_wish_pool);
        waitUntil("the normal pool", () -> normalPool.getChildCount() == 4);
        // Normal slot 0 is card 101. With its count at 0, the sold-out mark is shown.
        assertEquals(View.VISIBLE, normalPool.getChildAt(0).findViewById(R.id.〇〇OO).getVisibility());
        normalPool.getChildAt(0).performClick();
        confirmRefreshPrompt();
        waitForRemaining("21");
        // After the refill, the sold-out mark is gone from slot 0.
        assertEquals(View.GONE, normalPool.getChildAt(0).findViewById(R.id.〇〇OO).getVisibility());
        // Card 103 held 2 of the 21, so tapping tab 0 again reloads the pool to 19 with 103 marked
        // sold out.
        pool(1, "superPool").addProperty("103", 0);
        ((ViewGroup) view(R.id.layout_package_tabs)).getChildAt(0).performClick();
        waitForRemaining("19");
        RecyclerView superPool = (RecyclerView) view(R.id.rv_super_pool);
        superPool.getChildAt(0).performClick();
        confirmRefreshPrompt();
        waitForRemaining("21");
    }

    @Test
    public void cardBoxAndShowcaseOpenTheirScreens() {
        openTab();
        view(R.id.iv_card_box).performClick();
        // Each button starts its own activity, checked through the next intent MainActivity
        // started.
        assertEquals(CardHolderNewActivity.class, nextStarted(main).getClass());
        view(R.id.iv_showcase).performClick();
        assertEquals(PopularListingsActivity.class, nextStarted(main).getClass());
    }

    @Test
    public void ruleOpensItsDialog() {
        openTab();
        view(R.id.iv_rule).performClick();
        Dialog rule = waitForDialogWith("每次抽心愿消耗150金币");
        rule.findViewById(R.id.iv_close).performClick();
        assertFalse(rule.isShowing());
    }

    @Test
    public void coinAreaOffersWishCoinsAndRefreshesTheCoinsAfter() {
        openTab();
        view(R.id.layout_reward).performClick();
        // The server's coins change while the offer is open. The row shows 900 after the dialog is
        // dismissed, so closing the offer reads the coins again.
        server.user().addProperty("wishCoin", 900);
        waitForDialogWithView(R.id.〇〇O8〇0〇).findViewById(R.id.O〇8O08OOo).performClick();
        waitUntil("900 coins on the row", () -> "00900".equals(coins()));
        view(R.id.layout_coin).performClick();
        waitForDialogWithView(R.id.〇〇O8〇0〇).findViewById(R.id.〇〇O8〇0〇).performClick();
        Dialog reward = waitForDialogWithView(R.id.tv_reward_num);
        // Taking the offer adds 50 on the server (900 to 950) before the reward dialog is
        // confirmed. The row catches up after the confirm.
        assertEquals(950, server.user().get("wishCoin").getAsInt());
        reward.findViewById(R.id.iv_confirm).performClick();
        waitUntil("950 coins on the row", () -> "00950".equals(coins()));
    }

    // ---- rules and error paths ----

    @Test
    public void afterATabTapDrawOpenAndRefreshActOnThatPackage() {
        // Card 301 held 6 of package 2's 16, so this package opens at 10.
        pool(2, "pool").addProperty("301", 0);
        openTab();
        ((ViewGroup) view(R.id.layout_package_tabs)).getChildAt(1).performClick();
        // After a draw and an open, package 2 reads 8 while package 1 on the server still holds
        // all 21. The refresh then refills package 2 to its full 16.
        waitForRemaining("10");
        view(R.id.iv_draw).performClick();
        waitForDialogWithView(R.id.Oo88o).findViewById(R.id.〇8〇O8).performClick();
        waitForRemaining("9");
        view(R.id.iv_open_card_package).performClick();
        waitForDialogWithView(R.id.Oo88o).findViewById(R.id.〇8〇O8).performClick();
        waitForRemaining("8");
        assertEquals(21, server.wishPool(server.pack(1)).get("remainCardPackageNum").getAsInt());
        view(R.id.iv_refresh).performClick();
        confirmRefreshPrompt();
        waitForRemaining("16");
    }

    @Test
    public void drawGoesOnWhileEitherPoolHoldsACard() {
        // Emptying both super cards drops the tab to 18. One draw then leaves 17.
        pool(1, "superPool").addProperty("103", 0);
        pool(1, "superPool").addProperty("104", 0);
        openTab();
        view(R.id.iv_draw).performClick();
        waitForDialogWithView(R.id.Oo88o).findViewById(R.id.〇8〇O8).performClick();
        waitForRemaining("17");
        setPackOne(0);
        // Only super card 104 is left. The reload shows 1, and the next draw must give that card.
        pool(1, "superPool").addProperty("104", 1);
        ((ViewGroup) view(R.id.layout_package_tabs)).getChildAt(0).performClick();
        waitForRemaining("1");
        view(R.id.iv_draw).performClick();
        Dialog congratulations = waitForDialogWithView(R.id.Oo88o);
        assertEquals(cardName(104), ((TextView) congratulations.findViewById(R.id.O〇0O8o8o)).getText().toString());
    }

    @Test
    public void drawRefusedForAnotherReasonShowsOnlyItsMessage() {
        openTab();
        // The coins drop on the server after the tab has already loaded 1000. The tab lets the
        // draw reach the server, and the server refuses it.
        server.user().addProperty("wishCoin", 100);
        int before = owned();
        view(R.id.iv_draw).performClick();
        waitForToast("心愿币不足");
        // Gives any late dialog time to appear before checking that none is showing. Nothing is
        // bought, so the owned total is unchanged.
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        assertEquals(before, owned());
    }

    @Test
    public void anOpenThatWinsNothingOffersARefreshFreeOrAfterTheAd() {
        AppConfig.FREE = true;
        openTab();
        // The drain happens after the tab loaded 21. The open reaches the server, wins nothing,
        // and the tab shows 0 and the refresh prompt.
        setPackOne(0);
        view(R.id.iv_open_card_package).performClick();
        Dialog prompt = waitForDialogWithView(R.id.〇8〇O08〇〇0);
        waitForRemaining("0");
        prompt.findViewById(R.id.〇8〇O08〇〇0).performClick();
        waitForToast("刷新成功");
        waitForRemaining("21");
        // Without free mode, the same prompt refills the pool only after a rewarded video.
        AppConfig.FREE = false;
        setPackOne(0);
        view(R.id.iv_open_card_package).performClick();
        prompt = waitForDialogWithView(R.id.〇8〇O08〇〇0);
        waitForRemaining("0");
        prompt.findViewById(R.id.〇8〇O08〇〇0).performClick();
        waitForRemaining("21");
        assertTrue(lastRewardedShow() > 0);
    }

    @Test
    public void aFailedAdLoadOpensAndRefreshesNothing() {
        pool(1, "pool").addProperty("101", 0);
        openTab();
        int before = owned();
        // The ad loads fail, so both the open and the confirmed refresh stop at the failure toast.
        // No card is given, 101 stays drained and no dialog is left showing.
        NetworkAd.failLoads = true;
        view(R.id.iv_open_card_package).performClick();
        waitForToast("广告加载失败");
        ShadowToast.reset();
        view(R.id.iv_refresh).performClick();
        confirmRefreshPrompt();
        waitForToast("广告加载失败");
        assertEquals(before, owned());
        assertEquals(0, pool(1, "pool").get("101").getAsInt());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void poolCardErrorsShowTheirMessages() {
        openTab();
        RecyclerView superPool = (RecyclerView) view(R.id.rv_super_pool);
        waitUntil("the super pool", () -> superPool.getChildCount() == 2);
        // Removing 103 from the catalogue makes tapping its slot fail with a toast.
        withdraw(103);
        superPool.getChildAt(0).performClick();
        waitForToast("卡片不存在");
        superPool.getChildAt(1).performClick();
        Dialog preview = waitForDialogWith(cardName(104));
        // The preview for 104 is already up when 104 is removed. Its button then fails to fetch
        // the card's data.
        withdraw(104);
        preview.findViewById(R.id.〇o8o).performClick();
        waitForToast("获取数据失败");
    }

    @Test
    public void coinsAreReadAgainEachTimeTheTabIsShown() {
        // The coin reads that opening the tab started answer before the server's coins change.
        AtomicInteger rxTasks = countRxTasks();
        openTab();
        // Waits for the coin reads started by opening the tab to finish, so a late one cannot
        // overwrite the row after the server's coins change.
        waitUntil("the tab's coin reads", () -> rxTasks.get() == 0);
        main.bottomNavigation.itemViews.get(0).performClick();
        server.user().addProperty("wishCoin", 2345);
        // Coming back to the tab must read the coins again: 2345 shows as "02345".
        main.bottomNavigation.itemViews.get(1).performClick();
        waitUntil("2345 coins on the row", () -> "02345".equals(coins()));
    }

    /** Takes a card out of the server's catalogue. */
    void withdraw(int cardId) {
        // Edits the server's live catalogue. Only the first card with this id is removed, and an
        // absent id changes nothing.
        JsonArray cards = server.st.getAsJsonArray("cards");
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getAsJsonObject().get("cardId").getAsInt() == cardId) {
                cards.remove(i);
                return;
            }
        }
    }

    /** Idles the main looper for a while, for what a step might still post. */
    static void settle() {
        // Waits about 500 ms of wall-clock time.
        long until = System.currentTimeMillis() + 500;
        waitUntil("a moment", () -> System.currentTimeMillis() > until);
    }
    /** The older draw screen, LotteryFragment, shown over MainActivity's content on a short screen. */
    @Test
    @Config(qualifiers = "h320dp")
    public void lotteryScreenStartsOnItsFirstPackageAndScrollsToTheBottom() {
        // With card boxes enabled, the fragment is added over android.R.id.content. commitNow adds
        // it at once rather than on a later pass.
        AppConfig.cardBoxEnabled = true;
        main = startMain();
        LotteryFragment lottery = LotteryFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lottery).commitNow();
        TabLayout tabs = lottery.tabLayout;
        // The custom tab views are filled in after the packages load, so the colour checks wait
        // for tab 1's view.
        waitUntil("the package tabs", () -> tabs.getTabCount() > 1 && tabs.getTabAt(1).getCustomView() != null);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(Color.WHITE, tabName(tabs, 0).getCurrentTextColor());
        // The selected tab's name is white and every other tab's name is #c1c4c9.
        assertEquals(Color.parseColor("#c1c4c9"), tabName(tabs, 1).getCurrentTextColor());
        RecyclerView pages = (RecyclerView) lottery.pager.getChildAt(0);
        waitUntil("the first package's page", () -> pages.findViewHolderForAdapterPosition(0) != null);

        // the refresh asks for the first package
        lottery.getView().findViewById(R.id.O〇〇Oo0).performClick();
        confirmRefreshPrompt();
        waitForToast("刷新成功");

        lottery.scrollToBottomButton.performClick();
        ScrollView scroll = lottery.scrollView;
        // Scrolled to the bottom means scrollY equals the content height minus the visible height,
        // and that value must be above 0.
        waitUntil("the bottom", () -> scroll.getScrollY() > 0
                && scroll.getScrollY() == scroll.getChildAt(0).getHeight() - scroll.getHeight());

        // a closed screen leaves no banner in the pager ticker
        main.getSupportFragmentManager().beginTransaction().remove(lottery).commitNow();
        // Removing the fragment must take its banner pager out of VPInstance's list of pagers.
        assertFalse(VPInstance.getInstance().pagers.contains(lottery.bannerPager));
    }

    static TextView tabName(TabLayout tabs, int position) {
        return tabs.getTabAt(position).getCustomView().findViewById(R.id.O〇0O8o8o);
    }
}
