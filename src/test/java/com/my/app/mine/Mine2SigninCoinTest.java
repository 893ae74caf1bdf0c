/*
 * Drives the 我的 tab's sign-in screen, the old sign-in dialog and the coin area's wish-coin offer
 * through MainActivity, against the in-process AppServer. Each test seeds or changes the server's
 * JSON state (server.st, server.user(), server.daily()) before it opens a screen. It then checks
 * both what the views show and what the server recorded. openSignin, dayText and receivedMark are
 * shared with other tests: openSignin returns only once the day grid has loaded, so rows can be
 * read straight away.
 */
package com.my.app.mine;

import static com.my.app.mine.Mine2ScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.signin.SigninActivityNew;
import com.my.app.ui.dialog.signin.SigninDialog;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import appserver.AppServer;
import unnamed.AppDataStore;

/** 我的 tab → 签到 and the coin area's wish-coin offer. */
public class Mine2SigninCoinTest extends AppTest {

    /** Opens the sign-in screen from the 我的 tab and waits for its six grid days. */
    static SigninActivityNew openSignin() {
        MainActivity main = startMain();
        Mine2ScreensTest.openMyTab(main).findViewById(R.id.O〇00).performClick();
        SigninActivityNew signin = (SigninActivityNew) nextStarted(main);
        RecyclerView days = signin.findViewById(R.id.rv_sign_days);
        // The grid's adapter holds six items; the seventh day is read from signin.dayLabel
        // instead, as the sign-in test checks with "第7天".
        waitUntil("the seven days", () -> days.getAdapter().getItemCount() == 6);
        return signin;
    }

    static String dayText(RecyclerView days, int position) {
        return ((TextView) row(days, position).findViewById(R.id.tv_day)).getText().toString();
    }

    /**
     * Returns a View visibility constant for the row's received mark, so callers compare it with
     * View.VISIBLE or View.GONE, not with a boolean.
     */
    static int receivedMark(RecyclerView days, int position) {
        return row(days, position).findViewById(R.id.iv_received_left).getVisibility();
    }

    @Test
    public void signsTodayAfterTheRewardAdOnce() {
        SigninActivityNew signin = openSignin();
        RecyclerView days = signin.findViewById(R.id.rv_sign_days);
        // The seed user signed one day before: day 1 is received, day 2 is today.
        assertEquals("第1天", dayText(days, 0));
        assertEquals(View.VISIBLE, receivedMark(days, 0));
        assertEquals("今日奖励", dayText(days, 1));
        assertEquals(View.GONE, receivedMark(days, 1));
        assertEquals("第7天", signin.dayLabel.getText().toString());

        // Signing goes through the reward ad first; the "x20" dialog is the sign-in reward,
        // raising count from the seeded 1 to 2.
        signin.findViewById(R.id.tv_sign).performClick();

        waitForDialogWith("x20");
        assertEquals("已签到", signin.signButtonText.getText().toString());
        JsonObject state = server.st.getAsJsonObject("signin");
        assertEquals(2, AppServer.num(state, "count"));
        assertEquals(LocalDate.now().toString(), AppServer.str(state, "lastDate"));
        // The seed balance is 1000, the value the coin-area test reads, so one sign-in reward of
        // 20 gives 1000 + 20 = 1020.
        assertEquals(1020, AppServer.num(server.user(), "wishCoin"));
        waitUntil("day 2 received", () -> receivedMark(days, 1) == View.VISIBLE);

        // A second tap on the same day must not sign again: a toast is shown and count stays at 2.
        signin.findViewById(R.id.rl_sign).performClick();
        waitForToast("今天已经签到");
        assertEquals(2, AppServer.num(state, "count"));
    }

    /** The old sign-in dialog, with a list that has no seventh day: the grid fills, nothing breaks. */
    @Test
    public void signinDialogShowsAListWithoutASeventhDay() {
        // Removing index 6 drops the seventh entry, so the dialog receives a six-item list.
        server.st.getAsJsonObject("signin").getAsJsonArray("items").remove(6);
        MainActivity main = startMain();
        SigninDialog.show(main, new HashMap<>());
        Dialog dialog = waitForDialogWithView(R.id.O8〇oO〇);
        RecyclerView days = dialog.findViewById(R.id.O8〇oO〇);
        waitUntil("the six days", () -> days.getAdapter().getItemCount() == 6);
        // Running the main looper's pending work after the count reaches six checks that later
        // posted work neither throws nor changes the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, days.getAdapter().getItemCount());
    }

    @Test
    public void signTapWithNoDaysLoadedDoesNothing() {
        MainActivity main = startMain();
        Mine2ScreensTest.openMyTab(main).findViewById(R.id.O〇00).performClick();
        // The server stops after the tab tap but before the activity's day load can complete, so
        // the screen is left with no days.
        server.stop();
        SigninActivityNew signin = (SigninActivityNew) nextStarted(main);
        signin.findViewById(R.id.tv_sign).performClick();
        // The toast joins the sign-in failure text with the network error text, "网络连接失败".
        waitForToast("签到数据获取失败网络连接失败");
        // A second tap with still no days loaded must leave the activity open.
        signin.findViewById(R.id.tv_sign).performClick();
        assertFalse(signin.isFinishing());
    }

    @Test
    public void coinAreaOffersWishCoinsThenRefreshesTheProfile() {
        // The test waits for the user-info loads that showing the tab starts before it claims the coins.
        AtomicInteger rxTasks = countRxTasks();
        MainActivity main = startMain();
        View my = Mine2ScreensTest.openMyTab(main);
        TextView coins = my.findViewById(R.id.〇O〇O〇0oo8);
        // A receiveNow of 0 means today's coins are still unclaimed; the claim below raises it to
        // 1.
        waitUntil("today's coin count and the tab's user-info loads", () -> rxTasks.get() == 0
                && AppDataStore.getInstance().getWishCoinInfo() != null
                && AppDataStore.getInstance().getWishCoinInfo().receiveNow == 0);
        assertEquals("1000", coins.getText().toString());

        my.findViewById(R.id.O0〇8〇0).performClick();
        Dialog offer = showingDialogWithView(R.id.〇〇O8〇0〇);
        offer.findViewById(R.id.〇〇O8〇0〇).performClick();

        Dialog reward = waitForDialogWith("x50");
        assertEquals(1050, AppServer.num(server.user(), "wishCoin"));
        assertEquals(1, AppServer.num(server.daily(), "receiveNow"));
        // The label keeps the old 1000 until the reward dialog is confirmed; only that
        // confirmation refreshes the profile, giving 1000 + 50 = 1050.
        assertEquals("1000", coins.getText().toString());
        reward.findViewById(R.id.iv_confirm).performClick();
        waitUntil("the refreshed coins", () -> "1050".equals(coins.getText().toString()));
    }
}
