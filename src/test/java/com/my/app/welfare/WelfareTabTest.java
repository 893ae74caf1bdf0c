/*
 * Tests the 福利 tab that MainActivity shows at start: its indicator row, its ViewPager2 of
 * card-type pages, paging within a type, favourites, card and gift taps, and the older
 * ItemFragment grid. The static helpers are shared with the other welfare tests. cardGrid waits
 * until a type page has a bound first row. row and iconRes read a row's views and its icon's
 * resource id. addSixtyCards adds enough cards to the server's catalogue that the first type needs
 * a second page. Most tests call startMain and then cardGrid before acting, so the tab has
 * finished loading before any taps.
 */
package com.my.app.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.my.app.AppTest;
import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.dialog.utils.LoadingUtils;
import com.my.app.ui.fragment.home.ItemFragment;
import com.my.app.ui.new_fragments.welfare.SkinAdapter;
import com.my.app.ui.new_fragments.welfare.SkinFragment;
import com.my.app.ui.new_fragments.welfare.WelfareFragment;
import com.sunfusheng.marqueeview.MarqueeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import unnamed.AppDataStore;

/** The 福利 tab as MainActivity shows it at start: its card grid, the card taps and the gift icon. */
public class WelfareTabTest extends AppTest {

    static WelfareFragment welfare(MainActivity main) {
        // main.fragments is keyed by tab title.
        return (WelfareFragment) main.fragments.get("福利");
    }

    /** Waits until the welfare tab has its card-type pages and the given page has cards. */
    static RecyclerView cardGrid(MainActivity main, int page) {
        WelfareFragment welfare = welfare(main);
        // The conditions are checked in order and each guards the next: the list size before
        // get(page), and recyclerView before looking up a holder.
        waitUntil("card page " + page, () -> welfare.skinFragments.size() > page
                && welfare.skinFragments.get(page).recyclerView != null
                && welfare.skinFragments.get(page).cards.size() > 0
                && welfare.skinFragments.get(page).recyclerView.findViewHolderForAdapterPosition(0) != null);
        return welfare.skinFragments.get(page).recyclerView;
    }

    static SkinAdapter.ViewHolder row(RecyclerView grid, int position) {
        return (SkinAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    static int iconRes(ImageView view) {
        // The shadow records which resource the drawable was created from, so icons can be
        // compared directly with R.mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Adds 60 cards of the first real type to the server's catalogue, so its grid needs a second page of 50. */
    static void addSixtyCards(AppServer server) {
        JsonArray cards = server.st.getAsJsonArray("cards");
        for (int i = 1; i <= 60; i++) {
            // deepCopy keeps the new cardId and name off the first card itself; the copies get ids
            // 1001 to 1060.
            JsonObject card = cards.get(0).getAsJsonObject().deepCopy();
            card.addProperty("cardId", 1000 + i);
            card.addProperty("name", "扩展皮肤" + i);
            cards.add(card);
        }
    }

    /** Starts with sixty more cards and scrolls the first type's grid until its second page is in. */
    MainActivity startWithTheSecondPageLoaded() {
        addSixtyCards(server);
        MainActivity main = startMain();
        RecyclerView grid = cardGrid(main, 0);
        grid.scrollBy(0, 100000);
        // 72 is the first page of 50 plus 22 more from the second page.
        waitUntil("the second page", () -> grid.getAdapter().getItemCount() == 72);
        return main;
    }

    @Test
    public void tabLoadShowsTypesCardsInPagesRoundsAndCoins() {
        addSixtyCards(server);
        MainActivity main = startMain();
        WelfareFragment welfare = welfare(main);
        RecyclerView grid = cardGrid(main, 0);

        LinearLayout indicators = main.findViewById(R.id.indicator_layout);
        // One indicator and one pager page per card type, four of each, and only the first
        // indicator shows its left_bg.
        assertEquals(4, indicators.getChildCount());
        assertEquals(View.VISIBLE, indicators.getChildAt(0).findViewById(R.id.left_bg).getVisibility());
        assertEquals(View.GONE, indicators.getChildAt(1).findViewById(R.id.left_bg).getVisibility());
        assertEquals(4, ((ViewPager2) main.findViewById(R.id.content_pager)).getAdapter().getItemCount());
        ImageView typeImage = indicators.getChildAt(1).findViewById(R.id.black_white);
        waitUntil("the pictures", () -> row(grid, 0).picture.getDrawable() != null && typeImage.getDrawable() != null);

        // the first type is all types: its page holds every type's cards
        assertEquals(50, grid.getAdapter().getItemCount());
        assertEquals("青锋剑客", row(grid, 0).nameText.getText().toString());
        // The first row's count reads "2/3".
        assertEquals("2/3", row(grid, 0).countText.getText().toString());
        assertEquals("校园制服", welfare.skinFragments.get(0).cards.get(8).name);
        grid.scrollBy(0, 100000);
        waitUntil("the second page", () -> grid.getAdapter().getItemCount() == 72);
        // The last added card comes last, at index 71 of 72.
        assertEquals("扩展皮肤60", welfare.skinFragments.get(0).cards.get(71).name);

        MarqueeView marquee = main.findViewById(R.id.marquee_view);
        // The marquee gets three rounds; the first row's text is checked in full.
        waitUntil("the rounds", () -> marquee.getChildCount() == 3);
        assertEquals("恭喜 阿星 合成了 星河战神", ((TextView) marquee.getChildAt(0)).getText().toString());
        waitUntil("the wish coins", () -> "1000".equals(((TextView) main.findViewById(R.id.wish_coin_text)).getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hot_show_layout).getVisibility());
    }

    @Test
    public void tapOrSwipeSwitchesCardType() {
        MainActivity main = startMain();
        cardGrid(main, 0);
        LinearLayout indicators = main.findViewById(R.id.indicator_layout);
        ViewPager2 pager = main.findViewById(R.id.content_pager);

        // A tap on the fourth indicator moves the pager to item 3 and moves center_bg from the
        // first indicator to the fourth.
        indicators.getChildAt(3).performClick();
        RecyclerView grid = cardGrid(main, 3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, indicators.getChildAt(3).findViewById(R.id.center_bg).getVisibility());
        assertEquals(View.GONE, indicators.getChildAt(0).findViewById(R.id.center_bg).getVisibility());
        assertEquals("校园制服", row(grid, 0).nameText.getText().toString());

        // a swipe to the right goes back one type
        pager.beginFakeDrag();
        // Dragging 70% of the pager's width to the right is enough for it to settle on the
        // previous page.
        pager.fakeDragBy(pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // Waiting for both the item and an idle scroll state means the indicators are checked only
        // after the swipe has settled.
        waitUntil("the swipe to settle", () -> pager.getCurrentItem() == 2
                && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, indicators.getChildAt(2).findViewById(R.id.left_bg).getVisibility());
        assertEquals(View.GONE, indicators.getChildAt(3).findViewById(R.id.left_bg).getVisibility());
        assertEquals("迷彩步枪", row(cardGrid(main, 2), 0).nameText.getText().toString());
    }

    @Test
    public void aTypeSwipedFarAwayAndBackShowsItsCardsOnce() {
        MainActivity main = startWithTheSecondPageLoaded();
        LinearLayout indicators = main.findViewById(R.id.indicator_layout);

        // the pager destroys the first type's page once it is three pages away
        indicators.getChildAt(3).performClick();
        cardGrid(main, 3);
        indicators.getChildAt(0).performClick();
        RecyclerView again = cardGrid(main, 0);
        // The test waits for at least 50 and then idles before asserting exactly 50, so a second
        // delivery of the same page would show up as more than 50.
        waitUntil("the first page again", () -> again.getAdapter().getItemCount() >= 50);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(50, again.getAdapter().getItemCount());
        assertEquals("青锋剑客", row(again, 0).nameText.getText().toString());
    }

    @Test
    public void favouriteTogglesOnServerWithToastAndHeart() {
        MainActivity main = startMain();
        RecyclerView grid = cardGrid(main, 0);
        JsonPrimitive cardId = new JsonPrimitive(101);
        // Before any tap the heart shows O8〇Oo00o, which is the icon that the second tap brings
        // back.
        assertEquals(R.mipmap.O8〇Oo00o, iconRes(row(grid, 0).favoriteIcon));

        row(grid, 0).favoriteIcon.performClick();
        waitForToast("收藏成功，可以前往我的页面查看收藏哦");
        // The server now lists the first row's card, id 101, in the user's focus array.
        assertTrue(server.user().getAsJsonArray("focus").contains(cardId));
        waitUntil("the full heart", () -> iconRes(row(grid, 0).favoriteIcon) == R.mipmap.O〇8o00808);

        // A second tap on the same row reverses everything: a different toast, the id removed and
        // the first icon back.
        row(grid, 0).favoriteIcon.performClick();
        waitForToast("已取消收藏");
        assertFalse(server.user().getAsJsonArray("focus").contains(cardId));
        waitUntil("the empty heart", () -> iconRes(row(grid, 0).favoriteIcon) == R.mipmap.O8〇Oo00o);
    }

    @Test
    public void cardTapOpensSynthesisOrPrizeRecords() {
        MainActivity main = startMain();
        RecyclerView grid = cardGrid(main, 0);

        // 月影刺客 is not in synthesis (status 1): its gift detail opens the synthesis dialog
        row(grid, 1).picture.performClick();
        Dialog synthesis = waitForDialogWithView(R.id.add_view_one);
        assertEquals("月影刺客", ((TextView) synthesis.findViewById(R.id.tv_name)).getText().toString());
        synthesis.findViewById(R.id.iv_close).performClick();
        assertFalse(synthesis.isShowing());

        // 青锋剑客 is in synthesis: its exchange button opens the prize records at that tab
        row(grid, 0).exchangeButton.performClick();
        Dialog records = waitForDialogWithView(R.id.rv_prize_record_new);
        waitForDialogWith("青锋剑客");
        assertTrue(records.isShowing());
    }

    @Test
    public void aTypePageWhoseViewIsRebuiltShowsItsCardsOnce() {
        MainActivity main = startWithTheSecondPageLoaded();
        SkinFragment page = welfare(main).skinFragments.get(0);
        // Detaching and attaching with commitNow rebuilds the page's view while the fragment
        // object stays the same; after the rebuild it must show the first page of 50 once, not the
        // 72 it had.
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
        waitUntil("the first page again", () -> page.cards.size() == 50);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(50, page.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void noCardTypesOrNoRedFlagShowWithoutCrash() throws Exception {
        // This server answers exchangeInfo without isExchangeRed, and the empty cardTypes array
        // leaves the tab with no types.
        serve(new AppServer() {
            @Override
            public JsonObject exchangeInfo() {
                JsonObject info = super.exchangeInfo();
                info.remove("isExchangeRed");
                return info;
            }
        });
        server.st.add("cardTypes", new JsonArray());
        MainActivity main = startMain();
        ViewPager2 pager = main.findViewById(R.id.content_pager);
        waitUntil("the empty pager", () -> pager.getAdapter() != null);
        // No types give a pager with zero pages and no indicators, while the gift icon below still
        // opens the prize records.
        assertEquals(0, pager.getAdapter().getItemCount());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.indicator_layout)).getChildCount());

        main.findViewById(R.id.prize_icon).performClick();
        waitForDialogWithView(R.id.rv_prize_record_new);
        waitForDialogWith("青锋剑客");
    }

    @Test
    public void giftIconOpensPrizeRecordsOrGoesToDraw() {
        MainActivity main = startMain();
        cardGrid(main, 0);

        main.findViewById(R.id.prize_icon).performClick();
        Dialog records = waitForDialogWithView(R.id.rv_prize_record_new);
        waitForDialogWith("青锋剑客");
        records.findViewById(R.id.iv_close).performClick();

        // with no records at all, the confirm leads to the 抽卡 tab
        server.st.add("records", new JsonArray());
        main.findViewById(R.id.prize_icon).performClick();
        Dialog confirm = waitForDialogWithView(R.id.iv_confirm);
        assertNotNull(confirm.findViewById(R.id.iv_close));
        // The confirm closes the dialog, shows the 抽卡 fragment, hides 福利 and selects
        // bottom-navigation index 1.
        confirm.findViewById(R.id.iv_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertFalse(main.fragments.get("抽卡").isHidden());
        assertTrue(main.fragments.get("福利").isHidden());
        assertEquals(1, main.bottomNavigation.selectedIndex);
    }
    /** The old home screen's card grid, ItemFragment, shown over MainActivity's content. */
    @Test
    public void oldHomeGridLoadsEachPageOnceAndEndsAFailedLoad() throws Exception {
        // A one-element array serves as a flag that withListlessCards is given once and that the
        // test flips later.
        boolean[] listless = {false};
        serve(withListlessCards(listless));
        // MainActivity is built here through its own controller instead of startMain, so the
        // agreement is marked accepted and initAfterAgreement is run first.
        AppDataStore.getInstance().setUserAgreementAccepted(true);
        MainApplication.getInstance().initAfterAgreement();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        ItemFragment items = ItemFragment.newInstance(0);
        // ItemFragment is added straight onto android.R.id.content, above MainActivity's own
        // content.
        fragments.beginTransaction().add(android.R.id.content, items).commitNow();
        // A first page brings 10 cards and the second brings the last 2, for 12.
        waitUntil("the first page", () -> items.cards.size() == 10
                && items.recyclerView.findViewHolderForAdapterPosition(0) != null);
        items.recyclerView.scrollBy(0, 100000);
        waitUntil("the second page", () -> items.cards.size() == 12);

        // back from the background the grid fetches nothing again
        controller.pause().stop().restart().start().resume();
        // A refetch would arrive asynchronously, so the test waits a full second before checking
        // that the count is still 12.
        long until = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > until);
        assertEquals(12, items.recyclerView.getAdapter().getItemCount());

        // a rebuilt view starts again at the first page
        fragments.beginTransaction().detach(items).commitNow();
        fragments.beginTransaction().attach(items).commitNow();
        long later = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > later);
        // After the view is rebuilt, only the first page's 10 cards are shown.
        assertEquals(10, items.recyclerView.getAdapter().getItemCount());

        // a first page without a list empties the grid
        listless[0] = true;
        fragments.beginTransaction().detach(items).commitNow();
        fragments.beginTransaction().attach(items).commitNow();
        // With listless set, the rebuilt view's first load ends with no cards and no child views;
        // the flag is then reset so the next rebuild loads 10 again.
        waitUntil("the emptied grid", () -> items.cards.isEmpty() && items.recyclerView.getChildCount() == 0);
        listless[0] = false;
        fragments.beginTransaction().detach(items).commitNow();
        fragments.beginTransaction().attach(items).commitNow();
        waitUntil("the first page again", () -> items.cards.size() == 10
                && items.recyclerView.findViewHolderForAdapterPosition(0) != null);

        // a failed next page is asked for again, and a failed load ends its loading
        server.stop();
        items.recyclerView.scrollBy(0, 100000);
        // With the server stopped, the next page fails with a toast, and page stays 1, so the next
        // load asks for that page again.
        waitUntil("the failed second page", () -> ShadowToast.getLatestToast() != null && items.page == 1);
        fragments.beginTransaction().detach(items).commitNow();
        fragments.beginTransaction().attach(items).commitNow();
        // A rebuild while the server is down must still end in LoadingUtils' dialog being cleared
        // to null.
        waitUntil("the loading to end", () -> LoadingUtils.getInstance().dialog == null);
    }
}
