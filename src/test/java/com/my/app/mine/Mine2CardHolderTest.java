/*
 * Robolectric tests open the card holder from the 我的 tab of MainActivity and run it against the
 * test server state from AppTest. They check the grade counts, the type filter, favourite
 * toggling, the preview and synthesis dialogs, the grade-slot pick pack, the getInstance lifecycle
 * and the tabbed pack. Each test starts the main screen and reaches the holder through openHolder,
 * then reads the UI only through the static helpers at the end. The static opener and readers are
 * shared with Mine2RulesTest. Both classes therefore rely on the same seed: four type chips, five
 * owned cards and four grade slots.
 */
package com.my.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonPrimitive;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.card_holder.CardHolderActivity;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.card_holder.CardHolderNewActivity;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.dialog.OptionalCardPackDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的 tab → 卡包: grade counts, type filter, card grid and what each card and slot leads to.
 * A tall screen keeps all the seeded cards in view.
 */
@Config(qualifiers = "h1000dp")
public class Mine2CardHolderTest extends AppTest {
    /**
     * Set by openHolder at the start of each test that needs them; grades is the holder's
     * grade-count list, used by position to open a slot's pack.
     */
    MainActivity main;
    CardHolderNewActivity holder;
    RecyclerView grades;

    /** Opens the card holder from the 我的 tab's card box and waits for its three loads. */
    void openHolder() {
        main = startMain();
        holder = openHolder(main);
        grades = holder.findViewById(R.id.rv_card_num);
    }

    /**
     * Clicks the card box entry, then takes the activity the main screen started next. It waits
     * until all three loads are visible: four type chips (全部 plus three types), five cards in the
     * grid and four grade slots, so every later assertion starts from a fully bound screen.
     */
    static CardHolderNewActivity openHolder(MainActivity main) {
        Mine2ScreensTest.openMyTab(main).findViewById(R.id.OOoO〇O0〇).performClick();
        CardHolderNewActivity holder = (CardHolderNewActivity) nextStarted(main);
        LinearLayout types = holder.findViewById(R.id.ll_card_type);
        waitUntil("the card holder", () -> types.getChildCount() == 4 && cardNames(holder).size() == 5
                && gradeCounts(holder).size() == 4);
        return holder;
    }

    @Test
    public void showsGradeCountsAndTheOwnedCardsPerType() {
        openHolder();
        // The seed gives four, three, one and zero cards per grade; the fourth slot reading 0张 is
        // what the locked-slot test in Mine2RulesTest depends on.
        assertEquals(List.of("4张", "3张", "1张", "0张"), gradeCounts());
        assertEquals(List.of("青锋剑客", "月影刺客", "烈焰法师", "迷彩步枪", "校园制服"), cardNames());

        LinearLayout types = holder.findViewById(R.id.ll_card_type);
        assertEquals("全部", ((TextView) types.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("枪械皮肤", ((TextView) types.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        // Chip 2 is the 枪械皮肤 type, and a click refilters the grid asynchronously, so the names are
        // only read inside the wait; afterwards the check mark has moved from 全部 to the picked
        // chip.
        types.getChildAt(2).performClick();
        waitUntil("the 枪械皮肤 cards", () -> cardNames().equals(List.of("迷彩步枪")));
        assertEquals(View.VISIBLE, types.getChildAt(2).findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.GONE, types.getChildAt(0).findViewById(R.id.iv_check).getVisibility());

        types.getChildAt(0).performClick();
        waitUntil("every type's cards", () -> cardNames().size() == 5);
    }

    @Test
    public void favouriteIconFollowsTheState() {
        openHolder();
        View rifle = card("迷彩步枪");
        // Card 201 starts in the user's focus list, so its icon starts as the favourite drawable;
        // the first click removes it and the second adds it back, checked both on the server state
        // and on the icon.
        assertEquals(R.mipmap.O〇8o00808, iconOf(rifle));

        rifle.findViewById(R.id.o〇8〇).performClick();
        waitForToast("已取消收藏");
        assertFalse(server.user().getAsJsonArray("focus").contains(new JsonPrimitive(201)));
        // The card view is fetched again on every poll because the grid rebinds after the toggle,
        // and the old child may be recycled for another card.
        waitUntil("the plain icon", () -> iconOf(card("迷彩步枪")) == R.mipmap.O8〇Oo00o);

        card("迷彩步枪").findViewById(R.id.o〇8〇).performClick();
        waitForToast("收藏成功，可以前往我的页面查看收藏哦");
        assertTrue(server.user().getAsJsonArray("focus").contains(new JsonPrimitive(201)));
        waitUntil("the favourite icon", () -> iconOf(card("迷彩步枪")) == R.mipmap.O〇8o00808);
    }

    @Test
    public void pictureOpensPreviewThenSynthesisOnTheMainScreen() {
        openHolder();
        card("月影刺客").findViewById(R.id.o〇).performClick();
        Dialog preview = waitForDialogWith("月影刺客");
        // The preview's button finishes the holder and opens the synthesis dialog for the same
        // skin on the main screen, not on the holder.
        preview.findViewById(R.id.〇o8o).performClick();

        assertTrue(holder.isFinishing());
        Dialog synthesis = waitForSynthesisOf("月影刺客");
        // The dialog's context wraps the main activity, which proves the dialog was attached to
        // MainActivity rather than the finishing holder.
        assertEquals(main, ((android.content.ContextWrapper) synthesis.getContext()).getBaseContext());
    }

    @Test
    public void actionButtonOpensSynthesisOrThePrizeRecords() {
        openHolder();
        // For a card not being synthesised, the action button goes straight to the synthesis
        // dialog; it is dismissed so the next wait cannot match it.
        card("月影刺客").findViewById(R.id.O〇o88O0).performClick();
        Dialog synthesis = waitForSynthesisOf("月影刺客");
        synthesis.dismiss();

        // 青锋剑客 is being synthesised (seed record 3), so its button leads to the prize records.
        card("青锋剑客").findViewById(R.id.O〇o88O0).performClick();
        waitUntil("the prize records", () -> showingDialogWithView(R.id.iv_tab_synthesizing) != null);
    }

    @Test
    public void gradeSlotPicksOneCardOfThatGradeAndRefreshesTheHolder() {
        openHolder();
        // Slot 0 opens the pick pack for that grade; the wait covers both the dialog showing and
        // its list binding three cards.
        grades.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil("the pack's cards", () -> showingDialogWithView(R.id.〇80〇O〇〇〇〇) != null
                && ((RecyclerView) showingDialogWithView(R.id.〇80〇O〇〇〇〇).findViewById(R.id.〇80〇O〇〇〇〇)).getChildCount() == 3);
        Dialog pack = showingDialogWithView(R.id.〇80〇O〇〇〇〇);
        RecyclerView packCards = pack.findViewById(R.id.〇80〇O〇〇〇〇);
        View first = packCards.getChildAt(0);
        assertEquals("青锋剑客", ((TextView) first.findViewById(R.id.o〇〇oO)).getText().toString());
        first.findViewById(R.id.o〇).performClick();
        // A pick is shown by the check view of row 0 turning visible; the row is read again on
        // each poll since the list rebinds after the click.
        waitUntil("the check", () -> packCards.getChildAt(0).findViewById(R.id.OOo).getVisibility() == View.VISIBLE);

        // A card gained elsewhere meanwhile shows once the pick refreshes the holder.
        server.user().getAsJsonObject("owned").addProperty("104", 1);
        // Confirming closes the pack and shows the 合成还需 dialog naming the picked card. The holder
        // is then refreshed from the server, so the card added to owned in the step before
        // appears. Its slot goes from 0张 to 1张 and 星河战神 joins the grid.
        pack.findViewById(R.id.OO〇).performClick();

        assertFalse(pack.isShowing());
        Dialog congrats = waitForDialogWith("合成还需");
        assertNotNull(findText(congrats.getWindow().getDecorView(), "青锋剑客"));
        waitUntil("the refreshed counts", () -> gradeCounts().equals(List.of("4张", "3张", "1张", "1张")));
        waitUntil("the refreshed grid", () -> cardNames().contains("星河战神"));
    }

    @Test
    public void aClosedHolderIsNoLongerTheCurrentOne() {
        startMain();
        // Each holder activity is built directly; getInstance returns the live activity while it
        // is set up and null once it is destroyed, for both the new and the older holder class.
        ActivityController<CardHolderNewActivity> holder = Robolectric.buildActivity(CardHolderNewActivity.class).setup();
        assertSame(holder.get(), CardHolderNewActivity.getInstance());
        holder.pause().stop().destroy();
        assertNull(CardHolderNewActivity.getInstance());

        ActivityController<CardHolderActivity> old = Robolectric.buildActivity(CardHolderActivity.class).setup();
        assertSame(old.get(), CardHolderActivity.getInstance());
        old.pause().stop().destroy();
        assertNull(CardHolderActivity.getInstance());
    }

    @Test
    public void tabbedPackLoadsTheCardsOfTheSelectedTabsType() {
        main = startMain();
        // the types without 全部, so a tab's index is not its type's id
        server.st.getAsJsonArray("cardTypes").remove(0);
        // Three tabs remain after the removal; selecting tab 1 must replace the adapter's cards
        // with only 迷彩步枪, so the load goes by the selected tab's type.
        OptionalCardPackDialog.showTabbedCardPackDialog(main, 1, 0, new HashMap<>());
        Dialog pack = latestDialog();
        TabLayout tabs = pack.findViewById(R.id.OO8o);
        RecyclerView grid = pack.findViewById(R.id.O8〇oO〇);
        waitUntil("the 英雄皮肤 cards", () -> tabs.getTabCount() == 3 && packCardNames(grid).equals(List.of("青锋剑客")));
        tabs.getTabAt(1).select();
        waitUntil("the 枪械皮肤 cards", () -> packCardNames(grid).equals(List.of("迷彩步枪")));
    }

    // ---- helpers ----

    List<String> gradeCounts() {
        // Instance shorthands that bind the static readers to the holder opened by openHolder.
        return gradeCounts(holder);
    }

    List<String> cardNames() {
        return cardNames(holder);
    }

    View card(String name) {
        return card(holder, name);
    }

    /**
     * Reads each laid-out grade row's count text in child order; it does not wait for rebinding,
     * so callers poll it inside waitUntil.
     */
    static List<String> gradeCounts(CardHolderNewActivity holder) {
        RecyclerView grades = holder.findViewById(R.id.rv_card_num);
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < grades.getChildCount(); i++) {
            counts.add(((TextView) grades.getChildAt(i).findViewById(R.id.OOo〇OO〇0)).getText().toString());
        }
        return counts;
    }

    /** The names in the card grid as laid out, or none while it is rebinding. */
    static List<String> cardNames(CardHolderNewActivity holder) {
        RecyclerView grid = holder.findViewById(R.id.rv_card);
        List<String> names = new ArrayList<>();
        // While a layout or adapter update is pending the children may still show old cards, so an
        // empty list is returned and no waitUntil condition can match stale rows.
        if (grid.isLayoutRequested() || grid.hasPendingAdapterUpdates()) {
            return names;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.o〇〇oO)).getText().toString());
        }
        return names;
    }

    static View card(CardHolderNewActivity holder, String name) {
        waitUntil(name + " in the grid", () -> cardNames(holder).contains(name));
        // The child index equals the name's index in cardNames because both read children in the
        // same order. This only finds cards that are laid out, which the tall screen qualifier
        // ensures for the seeded five.
        return ((RecyclerView) holder.findViewById(R.id.rv_card)).getChildAt(cardNames(holder).indexOf(name));
    }

    /** Waits for the synthesis dialog of the named skin. */
    static Dialog waitForSynthesisOf(String name) {
        // The tv_progress view marks the synthesis dialog; matching its tv_name against the skin
        // keeps an older or other synthesis dialog from satisfying the wait.
        waitUntil("the synthesis of " + name, () -> showingDialogWithView(R.id.tv_progress) != null
                && name.equals(((TextView) showingDialogWithView(R.id.tv_progress).findViewById(R.id.tv_name)).getText().toString()));
        return showingDialogWithView(R.id.tv_progress);
    }

    static List<String> packCardNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's cards list rather than views, so a tab's data is seen as soon as it
        // is set, even before the grid lays it out.
        for (AppCard card : ((OptionalCardPackDialog.Adapter) grid.getAdapter()).cards) {
            names.add(card.name);
        }
        return names;
    }

    static int iconOf(View card) {
        // The shadow reports the resource the drawable was loaded from, which lets tests compare
        // an icon with a mipmap id instead of comparing drawables.
        return shadowOf(((ImageView) card.findViewById(R.id.o〇8〇)).getDrawable()).getCreatedFromResId();
    }

}
