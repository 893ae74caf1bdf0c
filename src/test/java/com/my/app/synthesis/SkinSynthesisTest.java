/*
 * Follows skin synthesis from the 福利 tab's card grid and the draw tab's pool. tapCard waits for
 * the card page and its view holder, taps the card's picture, and returns the synthesis dialog
 * once its first slot view exists. A synthesis can be started in two ways. Picked fragments fill
 * the empty slots before the start button is used. With three own fragments, a tap on the first
 * slot starts it directly. Both go through an ad, and both create server record 4 while using up
 * the owned counts. Other tests cover what stops a start: too few fragments, no picks, a cancelled
 * picker, or an ad that fails to load.
 */
package com.my.app.synthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.new_fragments.welfare.SkinAdapter;
import com.my.app.ui.new_fragments.welfare.WelfareFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceInfoManager;
import unnamed.NetworkAd;

/** Skin synthesis as the 福利 tab's card grid leads to it: slots, picker, start, quick synthesis. */
public class SkinSynthesisTest extends AppTest {

    /** Opens MainActivity and taps the picture of the given card on the given card page of the 福利 tab. */
    static Dialog openSynthesis(int page, int position) {
        return tapCard(startMain(), page, position);
    }

    static Dialog tapCard(MainActivity main, int page, int position) {
        WelfareFragment welfare = (WelfareFragment) main.fragments.get("福利");
        // Waits until skinFragments has at least page + 1 entries before the indicator child for
        // that page can be tapped.
        waitUntil("the card types", () -> welfare.skinFragments.size() > page);
        ((ViewGroup) main.findViewById(R.id.indicator_layout)).getChildAt(page).performClick();
        waitUntil("the card grid", () -> welfare.skinFragments.get(page).recyclerView != null
                && welfare.skinFragments.get(page).recyclerView.findViewHolderForAdapterPosition(position) != null);
        RecyclerView grid = welfare.skinFragments.get(page).recyclerView;
        ((SkinAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(position)).picture.performClick();
        return waitForDialogWithView(R.id.add_view_one);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void tapSlot(Dialog dialog, int slot) {
        dialog.findViewById(slot).findViewById(R.id.iv_skin_picture).performClick();
    }

    JsonObject owned() {
        return server.user().getAsJsonObject("owned");
    }

    @Test
    public void pickedFragmentsFillSlotsAndStartSynthesisAfterAd() {
        // 黄金狙击: one own fragment; 月影刺客 (three owned) fills the other two slots
        owned().addProperty("202", 1);
        Dialog synthesis = openSynthesis(2, 1);
        assertEquals("黄金狙击", text(synthesis, R.id.tv_name));
        assertEquals("0 %", text(synthesis, R.id.tv_progress));

        tapSlot(synthesis, R.id.add_view_two);
        Dialog picker = waitForDialogWithView(R.id.rv_card1);
        RecyclerView available = picker.findViewById(R.id.rv_card1);
        // Only one card, 月影刺客, is offered to pick.
        waitUntil("月影刺客 to pick", () -> available.getChildCount() == 1);
        View card = available.getChildAt(0);
        assertEquals("月影刺客", ((TextView) card.findViewById(R.id.o〇〇oO)).getText().toString());
        // Two taps pick two fragments, one for each empty slot, and the picker shows the resulting
        // chance of 10%.
        card.findViewById(R.id.o〇).performClick();
        card.findViewById(R.id.o〇).performClick();
        assertEquals("10%", text(picker, R.id.tv_pro));
        picker.findViewById(R.id.iv_ok).performClick();

        assertFalse(picker.isShowing());
        assertEquals("月影刺客", ((TextView) synthesis.findViewById(R.id.add_view_two).findViewById(R.id.tv_skin_title)).getText().toString());
        assertEquals("月影刺客", ((TextView) synthesis.findViewById(R.id.add_view_three).findViewById(R.id.tv_skin_title)).getText().toString());
        assertEquals("10%", text(synthesis, R.id.tv_progress));
        assertEquals("合成", text(synthesis, R.id.btn_start));

        synthesis.findViewById(R.id.btn_start).performClick();
        Dialog ing = waitForDialogWithView(R.id.tv_probability);
        waitUntil("the toast 操作成功", () -> ShadowToast.showedToast("操作成功"));
        assertFalse(synthesis.isShowing());
        JsonObject record = server.record(4);
        // The new record, id 4 after the three seeded ones, lists one 202 fragment and two 102
        // fragments.
        assertEquals("[{\"cardId\":202,\"num\":1},{\"cardId\":102,\"num\":2}]", record.get("cards").toString());
        // The owned counts drop by what was used: 202 goes from 1 to 0, and 102 goes from 3 to 1.
        assertEquals(0, server.owned(202));
        assertEquals(1, server.owned(102));
        waitUntil("the chance", () -> "10 %".equals(text(ing, R.id.tv_probability)));
    }

    /** A category answered with no card list empties the picker's grid. */
    @Test
    public void pickerCategoryWithoutAListEmptiesTheGrid() throws Exception {
        // A one-element array, so the flag can be flipped after serve has taken it; the first
        // category load still offers 月影刺客.
        boolean[] listless = {false};
        serve(withListlessCards(listless));
        owned().addProperty("202", 1);
        Dialog synthesis = openSynthesis(2, 1);
        tapSlot(synthesis, R.id.add_view_two);
        Dialog picker = waitForDialogWithView(R.id.rv_card1);
        RecyclerView available = picker.findViewById(R.id.rv_card1);
        waitUntil("月影刺客 to pick", () -> available.getChildCount() == 1);

        listless[0] = true;
        ((ViewGroup) picker.findViewById(R.id.ll_card_type)).getChildAt(0).performClick();
        // A category answered with no list shows the failure toast, and the grid is emptied rather
        // than left with the old cards.
        waitForToast("数据获取失败");
        waitUntil("the emptied grid", () -> available.getChildCount() == 0);
    }

    @Test
    public void threeOwnFragmentsSynthesiseFromTheFirstSlotAfterAd() {
        // 月影刺客: three own fragments
        Dialog synthesis = openSynthesis(0, 1);
        // Three own fragments already give a chance of 100 %.
        assertEquals("100 %", text(synthesis, R.id.tv_progress));
        assertEquals("合成", text(synthesis, R.id.btn_start));

        // With three own fragments, tapping the first slot starts the synthesis without the
        // picker.
        tapSlot(synthesis, R.id.add_view_one);
        Dialog ing = waitForDialogWithView(R.id.tv_probability);
        waitUntil("the synthesis dialog to close", () -> !synthesis.isShowing());
        // Record 4 uses all three 102 fragments, which leaves none owned.
        assertEquals("[{\"cardId\":102,\"num\":3}]", server.record(4).get("cards").toString());
        assertEquals(0, server.owned(102));
        waitUntil("the chance", () -> "100 %".equals(text(ing, R.id.tv_probability)));
    }

    @Test
    public void drawTabPoolCardPreviewsTheSkinThenOpensSynthesisAndItsRules() {
        DeviceInfoManager.getInstance().markNewUserRewardShown();
        MainActivity main = startMain();
        // Item 1 of the bottom navigation is the 抽卡 tab, the tab index the later test checks with
        // selectedIndex.
        main.bottomNavigation.itemViews.get(1).performClick();
        RecyclerView superPool = main.findViewById(R.id.rv_super_pool);
        waitUntil("the super pool", () -> superPool.getChildCount() == 2);

        // 烈焰法师: one of three fragments owned
        superPool.getChildAt(0).performClick();
        Dialog preview = waitForDialogWithView(R.id.〇o8OO0);
        assertEquals("烈焰法师", text(preview, R.id.〇o8OO0));
        assertEquals("1", text(preview, R.id.oo〇0));
        assertEquals("3", text(preview, R.id.ooo0o〇oo));
        // One of three fragments is owned, so 3 − 1 = 2 more are needed.
        assertEquals("合成还需2张", text(preview, R.id.oo00Ooo0));
        preview.findViewById(R.id.O8O0〇o〇8).performClick();
        assertFalse(preview.isShowing());

        Dialog synthesis = waitForDialogWithView(R.id.add_view_one);
        assertEquals("烈焰法师", text(synthesis, R.id.tv_name));
        synthesis.findViewById(R.id.iv_introduction).performClick();
        Dialog rules = waitForDialogWithView(R.id.O〇80808);
        rules.findViewById(R.id.O〇8O08OOo).performClick();
        assertFalse(rules.isShowing());
        assertTrue(synthesis.isShowing());
    }

    @Test
    public void tooFewFragmentsOrNoAdStartNoSynthesis() {
        // 月影刺客 with no fragment: the start button leads to the 抽卡 tab
        owned().addProperty("102", 0);
        Dialog synthesis = openSynthesis(0, 1);
        // openSynthesis does not return the activity, so it is fetched from
        // MainActivity.getInstance.
        MainActivity main = MainActivity.getInstance();
        synthesis.findViewById(R.id.btn_start).performClick();
        waitForToast("请至少获得一张该皮肤碎片");
        assertFalse(synthesis.isShowing());
        // With no fragment, the start button closes the dialog and switches to the 抽卡 tab.
        assertFalse(main.fragments.get("抽卡").isHidden());
        assertEquals(1, main.bottomNavigation.selectedIndex);

        // one fragment and no picks
        owned().addProperty("102", 1);
        // Switches away from 抽卡 before tapping the card again.
        main.switchTab("商城");
        synthesis = tapCard(main, 0, 1);
        synthesis.findViewById(R.id.btn_start).performClick();
        // One own fragment and no picks is fewer than the three cards a synthesis needs.
        waitForToast("至少有三张卡片才能合成");
        assertFalse(synthesis.isShowing());
        assertEquals(1, main.bottomNavigation.selectedIndex);

        // the picker's 取消 goes to get fragments
        main.switchTab("商城");
        synthesis = tapCard(main, 0, 1);
        tapSlot(synthesis, R.id.add_view_three);
        Dialog picker = waitForDialogWithView(R.id.rv_card1);
        picker.findViewById(R.id.iv_cancel).performClick();
        waitForToast("请至少获得一张该皮肤碎片");
        assertFalse(synthesis.isShowing());
        assertEquals(1, main.bottomNavigation.selectedIndex);

        // three fragments, but the ad does not load
        owned().addProperty("102", 3);
        main.switchTab("商城");
        synthesis = tapCard(main, 0, 1);
        // failLoads is static, so the finally block resets it and later tests still get ads even
        // if the wait fails.
        NetworkAd.failLoads = true;
        try {
            synthesis.findViewById(R.id.btn_start).performClick();
            waitForToast("广告加载失败");
        } finally {
            NetworkAd.failLoads = false;
        }
        assertTrue(synthesis.isShowing());
        // When the ad fails to load, nothing is used up and the seeded three records stay three.
        assertEquals(3, server.owned(102));
        assertEquals(3, server.st.getAsJsonArray("records").size());
    }
}
