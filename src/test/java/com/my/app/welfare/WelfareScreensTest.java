/*
 * Drives the screens that the 福利 tab opens: search, the hot show with its full-screen photo, the
 * lucky prize pool and the prize preview. Helper methods do the shared steps. started takes
 * intents from the shadow activity's started queue and builds the first one that matches. enter
 * types a keyword and presses Enter. openSearch reaches search through MainActivity. result waits
 * for a row's holder. Some tests reshape the AppTest server's data before starting. One test swaps
 * in a server handler that holds its answer, to show that a load runs off the main thread.
 */
package com.my.app.welfare;

import static com.my.app.welfare.WelfareTabTest.cardGrid;
import static com.my.app.welfare.WelfareTabTest.iconRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.lucky_prize_pool.LuckyPrizePoolActivity;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.photo.PhotoActivity;
import com.my.app.ui.activity.popular_listings.PopularListingsActivity;
import com.my.app.ui.activity.search.NewAdapter;
import com.my.app.ui.activity.search.SearchActivity;
import com.my.app.ui.dialog.PrizePreviewDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.HashMap;

/** The screens the 福利 tab opens: search and the hot show (with its full-screen photo). */
public class WelfareScreensTest extends AppTest {

    /** Builds the next activity of the given class that the screen started (others started at start-up are skipped). */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent;
        // getNextStartedActivity removes each intent as it returns it, so intents for other
        // classes are dropped and a later call cannot see them again.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                // setup() takes the new activity through create, start and resume before it is
                // returned.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        // Reached only when the queue runs dry without a match.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    static void enter(SearchActivity search, String keyword) {
        EditText input = search.findViewById(R.id.o0o8o);
        input.requestFocus();
        // Robolectric's activity reports focus only as set on its shadow
        shadowOf(search).setCurrentFocus(input);
        // The key down and the key up are both sent after the text is set, so a listener on either
        // action sees the whole Enter press with the keyword in place.
        input.setText(keyword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static SearchActivity openSearch() {
        MainActivity main = startMain();
        // Waiting for the first card page lets MainActivity finish its start-up before the search
        // click.
        cardGrid(main, 0);
        main.findViewById(R.id.search_layout).performClick();
        return started(main, SearchActivity.class);
    }

    static NewAdapter.ViewHolder result(RecyclerView list, int position) {
        // A holder exists only once its row has been laid out, and
        // findViewHolderForAdapterPosition returns null before that; hence the wait.
        waitUntil("result row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return (NewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void searchListsMatchesIgnoresEmptyShowsNoMatchClearsAndCancels() {
        SearchActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.O8〇oO〇);
        // The coin count is awaited first, so the screen's own load has ended before any search.
        waitUntil("the coins", () -> "1000".equals(((TextView) search.findViewById(R.id.〇O〇O〇0oo8)).getText().toString()));

        enter(search, "星");
        waitUntil("two matches", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("星河战神", result(list, 0).nameText.getText().toString());
        assertEquals("星空礼服", result(list, 1).nameText.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.Oo〇OOO).getVisibility());

        // This click empties the input. The empty keyword entered next must leave the earlier
        // keyword "星" and its two matches unchanged; idling the main looper runs any posted work
        // before the check.
        search.findViewById(R.id.〇O〇8O8).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.o0o8o)).getText().toString());
        enter(search, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("星", search.viewModel.searchKeyword.getValue());
        assertEquals(2, list.getAdapter().getItemCount());

        // A keyword with no match empties the list and shows the empty-state view together with
        // the view checked on the next lines.
        enter(search, "没有这张");
        waitUntil("the empty state", () -> search.findViewById(R.id.Oo〇OOO).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.O8O0〇o〇8).getVisibility());

        // This click must finish the search activity.
        search.findViewById(R.id.oo08〇o).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchResultFavouriteAndTaps() {
        SearchActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.O8〇oO〇);
        enter(search, "剑客");
        waitUntil("the match", () -> list.getAdapter().getItemCount() == 1);

        result(list, 0).favoriteIcon.performClick();
        waitForToast("收藏成功，可以前往我的页面查看收藏哦");
        // The tap is sent to the server, which then lists card id 101 in the user's focus array.
        assertTrue(server.user().getAsJsonArray("focus").contains(new JsonPrimitive(101)));
        waitUntil("the full heart", () -> iconRes(result(list, 0).favoriteIcon) == R.mipmap.ic_focused);

        // 青锋剑客 is in synthesis: the prize records open
        result(list, 0).actionIcon.performClick();
        Dialog records = waitForDialogWithView(R.id.rv_prize_record_new);
        waitForDialogWith("青锋剑客");
        records.findViewById(R.id.iv_close).performClick();

        enter(search, "月影");
        waitUntil("the other match", () -> "月影刺客".equals(result(list, 0).nameText.getText().toString()));
        // This card is not in synthesis, so a picture tap opens the dialog that holds add_view_one
        // and shows the card's name.
        result(list, 0).pictureView.performClick();
        Dialog synthesis = waitForDialogWithView(R.id.add_view_one);
        assertEquals("月影刺客", ((TextView) synthesis.findViewById(R.id.tv_name)).getText().toString());
    }

    /** A row shows its own card's label only: none, another, or one after a hidden one. */
    @Test
    public void recycledCardRowsShowOnlyTheirOwnLabel() {
        SearchActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.O8〇oO〇);
        List<AppCard> cards = new ArrayList<>();
        // The labels 1, null, 3 and 2 are expected to give VISIBLE, GONE, GONE and VISIBLE on the
        // line below.
        for (Integer label : new Integer[] {1, null, 3, 2}) {
            AppCard card = new AppCard();
            card.name = "卡";
            card.label = label;
            card.cardQuality = 1;
            card.isFocus = 0;
            card.status = 1;
            cards.add(card);
        }
        com.my.app.ui.activity.search.Adapter searchAdapter = new com.my.app.ui.activity.search.Adapter(search, cards);
        com.my.app.ui.activity.select.Adapter selectAdapter = new com.my.app.ui.activity.select.Adapter(search, cards);
        // One holder per adapter is created once and bound again for every card, as recycling
        // does. So a GONE after a VISIBLE, and a VISIBLE after a GONE, shows that each bind sets
        // the label's visibility afresh.
        RecyclerView.ViewHolder searchRow = searchAdapter.onCreateViewHolder(list, 0);
        RecyclerView.ViewHolder selectRow = selectAdapter.onCreateViewHolder(list, 0);
        int[] shown = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < cards.size(); i++) {
            searchAdapter.onBindViewHolder(searchRow, i);
            selectAdapter.onBindViewHolder(selectRow, i);
            assertEquals("search row, card " + i, shown[i], searchRow.itemView.findViewById(R.id.iv_label).getVisibility());
            assertEquals("select row, card " + i, shown[i], selectRow.itemView.findViewById(R.id.iv_label).getVisibility());
        }
    }

    @Test
    public void hotShowListsShowsRulesOnceHintsAndOpensPhotos() {
        // the second listing has no third picture
        server.st.getAsJsonArray("singlePage").get(1).getAsJsonObject().add("imageThree", JsonNull.INSTANCE);
        MainActivity main = startMain();
        cardGrid(main, 0);
        main.findViewById(R.id.hot_show_layout).performClick();
        PopularListingsActivity show = started(main, PopularListingsActivity.class);

        // The rules dialog opens by itself on this first visit; clicking O〇8O08OOo must dismiss
        // it.
        Dialog rules = waitForDialogWith("规则");
        rules.findViewById(R.id.O〇8O08OOo).performClick();
        assertFalse(rules.isShowing());
        RecyclerView list = show.findViewById(R.id.O8〇oO〇);
        waitUntil("the listings", () -> list.getAdapter().getItemCount() == 2);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("阿星", ((TextView) first.findViewById(R.id.〇〇88〇8Oo)).getText().toString());
        assertEquals("合成成功，皮肤已经到账！", ((TextView) first.findViewById(R.id.〇o080)).getText().toString());

        show.findViewById(R.id.o0O〇〇oo0).performClick();
        // The first button's dialog closes when its own 〇8〇〇Oo view is clicked; the second
        // button's dialog, opened next, closes through O〇8O08OOo instead.
        Dialog hint = waitForDialogWithView(R.id.〇8〇〇Oo);
        hint.findViewById(R.id.〇8〇〇Oo).performClick();
        assertFalse(hint.isShowing());
        show.findViewById(R.id.oOO0808).performClick();
        waitForDialogWithView(R.id.〇8〇〇Oo).findViewById(R.id.O〇8O08OOo).performClick();

        ImageView third = first.findViewById(R.id.〇OO〇8〇80);
        // The test waits for the drawable, so the tap lands once the third photo is loaded.
        waitUntil("the third photo", () -> third.getDrawable() != null);
        third.performClick();
        PhotoActivity photo = started(show, PhotoActivity.class);
        assertFalse(photo.isFinishing());
        // The photo URL is built from the local test server's port and the listing's third file.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/show_3.png", photo.getIntent().getStringExtra("url"));
        // A tap on the full-screen photo must finish its activity.
        photo.photoView.performClick();
        assertTrue(photo.isFinishing());

        list.scrollToPosition(1);
        waitUntil("the second listing", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.〇OO〇8〇80).getVisibility());

        // the rules open by themselves only the first time
        show.finish();
        // reset clears the latest-dialog record, so a null after idling shows that this second
        // visit opened no dialog.
        ShadowDialog.reset();
        main.findViewById(R.id.hot_show_layout).performClick();
        started(main, PopularListingsActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The lucky prize pool (route 幸运奖池) loads off the main thread and shows each load once. */
    @Test
    public void theLuckyPrizePoolLoadsInTheBackgroundAndAReturnReplacesItsEntries() {
        startMain();
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // The root handler is replaced by one that holds each getTurntableInfo request until
        // release is counted down or 5 seconds pass, marks it answered, and then passes every
        // request on to server.handle.
        server.server.removeContext("/");
        server.server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("getTurntableInfo")) {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                answered.set(true);
            }
            server.handle(ex);
        });
        ActivityController<LuckyPrizePoolActivity> screen = Robolectric.buildActivity(LuckyPrizePoolActivity.class).setup();
        // setup() has returned while the request is still held. If the load waited for its answer
        // on the main thread, setup would have blocked until the timeout and answered would be
        // true.
        assertFalse(answered.get());
        release.countDown();
        LuckyPrizePoolActivity pool = screen.get();
        waitUntil("the rounds", () -> pool.marqueeView.getChildCount() > 0);
        assertEquals(3, pool.marqueeView.getChildCount());
        // One load gives three marquee rows and six plate texts.
        assertEquals(6, pool.luckyPlateView.itemTextStrList.size());

        screen.pause().stop();
        // The marquee is cleared between stop and start, so the rows found after resuming must
        // come from a new load.
        pool.marqueeView.removeAllViews();
        screen.start().resume();
        waitUntil("the rounds again", () -> pool.marqueeView.getChildCount() > 0);
        assertEquals(3, pool.marqueeView.getChildCount());
        // Six texts again, not twelve: the reload replaces the plate's entries instead of adding
        // to them.
        assertEquals(6, pool.luckyPlateView.itemTextStrList.size());
    }

    @Test
    public void prizePreviewChangesItsRowsOnTheMainThreadOnly() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog preview;
        // the server holds the rewards' answer until the dialog has been laid out empty
        synchronized (server) {
            PrizePreviewDialog.showPrizePreview(host, new HashMap<>());
            // The dialog is shown and the main looper idled while the lock on server is held.
            preview = latestDialog();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        RecyclerView grid = preview.findViewById(R.id.rv_reward);
        long end = System.currentTimeMillis() + 10_000;
        // isIdle turns false once work is queued on the main looper, taken here as the rewards'
        // answer having arrived; the loop gives up after 10 seconds.
        while (shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
            assertTrue("the rewards' answer", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // the answer is in and the main thread has not run since: the grid's list is unchanged
        assertEquals(0, grid.getAdapter().getItemCount());
        // Only after the main thread runs do the two rewards reach the grid.
        waitUntil("the rewards", () -> findText(grid, "皮肤碎片") != null);
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
