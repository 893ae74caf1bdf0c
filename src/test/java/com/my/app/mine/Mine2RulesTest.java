/*
 * Robolectric tests of failure and branch paths. They cover a locked grade pack, a favourite
 * toggle the server refuses and a card holder opened with the server stopped. They also cover
 * sign-in when the reward ad fails to load, when AppConfig allows claiming directly and when the
 * server refuses a repeat sign-in. Card-holder tests reuse Mine2CardHolderTest's static opener and
 * readers, and sign-in tests open the screen through Mine2SigninCoinTest.openSignin.
 * NetworkAd.failLoads and AppConfig.directClaimEnabled are static switches shared by every test,
 * so resetSwitches clears both after each one.
 */
package com.my.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.card_holder.CardHolderNewActivity;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.signin.SigninActivityNew;
import com.my.app.ui.dialog.utils.LoadingUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import appserver.AppServer;
import unnamed.AppConfig;
import unnamed.NetworkAd;

/** The rules, branches and error paths under the 我的 tab's card holder and sign-in. */
@Config(qualifiers = "h1000dp")
public class Mine2RulesTest extends AppTest {

    /**
     * Runs after every test, including failed ones, so a switch a test turned on cannot carry into
     * the next test.
     */
    @After
    public void resetSwitches() {
        NetworkAd.failLoads = false;
        AppConfig.directClaimEnabled = false;
    }

    // ---- card holder ----

    @Test
    public void lockedGradeSlotCannotPickAndAClaimNeedsAPick() {
        CardHolderNewActivity holder = Mine2CardHolderTest.openHolder(startMain());
        // The seed user owns no super card, so that slot's pack is locked.
        ((RecyclerView) holder.findViewById(R.id.rv_card_num)).findViewHolderForAdapterPosition(3).itemView.performClick();
        waitUntil("the pack's cards", () -> showingDialogWithView(R.id.〇80〇O〇〇〇〇) != null
                && ((RecyclerView) showingDialogWithView(R.id.〇80〇O〇〇〇〇).findViewById(R.id.〇80〇O〇〇〇〇)).getChildCount() == 3);
        Dialog pack = showingDialogWithView(R.id.〇80〇O〇〇〇〇);
        View card = ((RecyclerView) pack.findViewById(R.id.〇80〇O〇〇〇〇)).getChildAt(0);
        assertEquals("星河战神", ((TextView) card.findViewById(R.id.o〇〇oO)).getText().toString());
        // The lock marker is visible on the locked pack's first card, 星河战神.
        assertEquals(View.VISIBLE, card.findViewById(R.id.〇〇O〇o0800).getVisibility());

        // Both toasts are read right after the click with no wait: a locked card gives the hint on
        // how to earn pick cards, and confirming with nothing picked asks for a pick and leaves
        // the pack open.
        card.findViewById(R.id.o〇).performClick();
        assertEquals("通过日常任务和活动宝箱可以获得自选卡", ShadowToast.getTextOfLatestToast());
        pack.findViewById(R.id.〇8〇〇Oo).performClick();
        assertEquals("请选择想要的卡片", ShadowToast.getTextOfLatestToast());
        assertTrue(pack.isShowing());
    }

    @Test
    public void refusedFavouriteKeepsItsIcon() {
        CardHolderNewActivity holder = Mine2CardHolderTest.openHolder(startMain());
        // The card has left the catalogue since the grid loaded, so the server refuses the toggle.
        JsonArray cards = server.st.getAsJsonArray("cards");
        // Removes card 201 from the catalogue after the grid has loaded, so the server rejects the
        // favourite toggle for a card the grid still shows.
        cards.remove(AppServer.find(cards, "cardId", 201, ""));

        Mine2CardHolderTest.card(holder, "迷彩步枪").findViewById(R.id.o〇8〇).performClick();
        waitForToast("操作失败");
        // After the refusal the user's focus list still holds 201 and the icon stays the favourite
        // drawable, so a failed toggle changes neither side.
        assertTrue(server.user().getAsJsonArray("focus").contains(new JsonPrimitive(201)));
        assertEquals(R.mipmap.O〇8o00808, Mine2CardHolderTest.iconOf(Mine2CardHolderTest.card(holder, "迷彩步枪")));
    }

    @Test
    public void cardHolderWithoutServerShowsTheCountError() {
        MainActivity main = startMain();
        View my = Mine2ScreensTest.openMyTab(main);
        // Stopping the server before the click makes the holder's loads fail: the 获取失败 toast
        // shows, and the count list, type chips and grid all stay empty.
        server.stop();
        my.findViewById(R.id.〇oO00O).performClick();
        CardHolderNewActivity holder = (CardHolderNewActivity) nextStarted(main);

        waitForToast("获取失败");
        assertEquals(0, ((RecyclerView) holder.findViewById(R.id.rv_card_num)).getAdapter().getItemCount());
        assertEquals(0, ((LinearLayout) holder.findViewById(R.id.ll_card_type)).getChildCount());
        assertEquals(0, ((RecyclerView) holder.findViewById(R.id.rv_card)).getAdapter().getItemCount());
    }

    // ---- sign-in ----

    @Test
    public void signinAdThatFailsToLoadSignsNothing() {
        SigninActivityNew signin = Mine2SigninCoinTest.openSignin();
        // Set after the screen has opened, so only the sign-in ad fails, not the screen's own
        // load.
        NetworkAd.failLoads = true;

        signin.findViewById(R.id.tv_sign).performClick();

        waitForToast("广告加载失败，请稍后在试");
        // The loading dialog is cleared, the server's sign-in count stays at its seed value of 1,
        // and the button is not marked as signed.
        assertNull(LoadingUtils.getInstance().dialog);
        assertEquals(1, AppServer.num(server.st.getAsJsonObject("signin"), "count"));
        assertNotEquals("已签到", signin.signButtonText.getText().toString());
    }

    @Test
    public void signinDirectlyWhenAppConfigSaysSo() {
        // With the switch set before the screen opens, the sign row signs without any reward ad.
        // rewardAd stays null, the x20 reward dialog appears and the server count goes from 1 to
        // 2.
        AppConfig.directClaimEnabled = true;
        SigninActivityNew signin = Mine2SigninCoinTest.openSignin();

        signin.findViewById(R.id.rl_sign).performClick();

        waitForDialogWith("x20");
        assertNull(signin.rewardAd);
        assertEquals("已签到", signin.signButtonText.getText().toString());
        assertEquals(2, AppServer.num(server.st.getAsJsonObject("signin"), "count"));
    }

    @Test
    public void signinRefusedByTheServerGrantsNothing() {
        SigninActivityNew signin = Mine2SigninCoinTest.openSignin();
        // Signed on another device after this screen loaded.
        JsonObject state = server.st.getAsJsonObject("signin");
        // The server now records two sign-ins and today as the last date, so the next sign-in is
        // refused. The button keeps its state, wishCoin stays at 1000, and no showing dialog
        // contains the x20 reward.
        state.addProperty("count", 2);
        state.addProperty("lastDate", LocalDate.now().toString());

        signin.findViewById(R.id.tv_sign).performClick();

        waitForToast("今天已经签到");
        assertNotEquals("已签到", signin.signButtonText.getText().toString());
        assertEquals(1000, AppServer.num(server.user(), "wishCoin"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && findText(dialog.getWindow().getDecorView(), "x20") != null);
        }
    }
}
