/*
 * Claims synthesised prizes from the prize records dialog and checks what each award dialog leads
 * to. A record's exchange tasks are done in order, and the server record's taskIndex moves forward
 * by one per finished task. openRecord sets the shared fields main and records, which tapRecord
 * and nextScreen then use. Tests edit server.user(), server.seed and record(id) before or between
 * fetches, so the next load sees the new values. The prize information tests drive
 * PrizeInformationActivity directly and check the submitted channel, a failed submit, and a single
 * submit across a stop and restart.
 */
package com.my.app.synthesis;

import static com.my.app.synthesis.SkinSynthesisTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.bean.UserInfo;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.prize_information.PrizeInformationActivity;
import com.my.app.bean.ExchangeInfo;
import com.my.app.ui.dialog.PrizeRecordDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppDataStore;

import java.util.HashMap;
import java.util.List;

/** Claiming a synthesised prize from the prize records (福利 tab, gift icon). */
public class PrizeClaimTest extends AppTest {
    /**
     * Set by openRecord or by the test itself; nextScreen reads the started activity from it, so
     * it must be set first.
     */
    MainActivity main;
    /**
     * Set only by openRecord, so tapRecord works only after openRecord has run in the same test.
     */
    Dialog records;

    /** Opens the prize records on the given tab and taps the picture of the named record. */
    void openRecord(int tab, String name) {
        main = startMain();
        waitUntil("the welfare tab", () -> main.findViewById(R.id.prize_icon) != null);
        main.findViewById(R.id.prize_icon).performClick();
        records = waitForDialogWithView(R.id.rv_prize_record_new);
        // the first tab's records first, then the tab asked for
        waitUntil("the records in synthesis", () -> findText(records.findViewById(R.id.rv_prize_record_new), "青锋剑客") != null);
        records.findViewById(tab).performClick();
        tapRecord(name);
    }

    void tapRecord(String name) {
        RecyclerView list = records.findViewById(R.id.rv_prize_record_new);
        // Waits for exactly one child as well as the name, because it then taps child 0; a tab
        // that shows more than one record never satisfies this wait.
        waitUntil("the record " + name, () -> list.getChildCount() == 1 && findText(list, name) != null);
        list.getChildAt(0).findViewById(R.id.iv_prize_picture).performClick();
    }

    /** The claimable record's award dialog, loaded. */
    Dialog award() {
        // Every caller expects the claimable record 海岛度假, so the dialog counts as loaded once that
        // name appears.
        Dialog award = waitForDialogWithView(R.id.O88O08);
        waitUntil("the prize", () -> "海岛度假".equals(text(award, R.id.O〇0O8o8o)));
        return award;
    }

    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    JsonObject record(int id) {
        return server.record(id);
    }

    String nextScreen() {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call reports the next start, once.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void claimingDoesTheTaskAndShowsTheNextOne() {
        openRecord(R.id.iv_tab_claimable, "海岛度假");
        Dialog award = award();
        // The first task costs 200 coins, against a shown balance of 1000.
        assertEquals("提交200金币", text(award, R.id.〇OOO0〇o〇));
        assertEquals("1000", text(award, R.id.o0〇Oo00O〇));

        award.findViewById(R.id.〇o8o).performClick();
        Dialog done = waitForDialogWithView(R.id.o〇88);
        // Claiming takes the cost from the balance, 1000 − 200 = 800, and moves taskIndex from 0
        // to 1.
        assertEquals(800, server.user().get("wishCoin").getAsInt());
        assertEquals(1, record(2).get("taskIndex").getAsInt());
        done.findViewById(R.id.o〇88).performClick();

        Dialog next = waitForDialogWithView(R.id.OOO);
        // The next task is a sign-in task with 1 of 3 days done.
        waitUntil("the sign-in task", () -> "还需要在签到2天(1/3)".equals(text(next, R.id.〇OOO0〇o〇)));
        assertFalse(award.isShowing());
        assertFalse(done.isShowing());
    }

    /** A balance equal to a one-off task's cost is enough, in both award dialogs. */
    @Test
    public void coinsEqualToTheCostClaimTheOneOffTask() {
        // The balance is exactly the first cost. The second task is turned into a one-off coin
        // task (taskType 1) costing 300.
        server.user().addProperty("wishCoin", 200);
        JsonObject second = server.seed.getAsJsonArray("exchangeTasks").get(1).getAsJsonObject();
        second.addProperty("taskType", 1);
        second.addProperty("totalTaskProcess", 300);
        openRecord(R.id.iv_tab_claimable, "海岛度假");
        award().findViewById(R.id.〇o8o).performClick();
        waitForDialogWithView(R.id.o〇88).findViewById(R.id.o〇88).performClick();
        // 200 − 200 = 0, so an equal balance passes the check.
        assertEquals(0, server.user().get("wishCoin").getAsInt());
        assertEquals(1, record(2).get("taskIndex").getAsInt());

        Dialog next = waitForDialogWithView(R.id.OOO);
        waitUntil("the second one-off task", () -> "300金币".equals(text(next, R.id.oOoO0O08o)));
        // Both the server balance and the cached UserInfo are set to exactly the second cost, 300.
        server.user().addProperty("wishCoin", 300);
        UserInfo info = AppDataStore.getInstance().getUserInfo();
        info.wishCoin = 300;
        AppDataStore.getInstance().setUserInfo(info);
        next.findViewById(R.id.OOO).performClick();
        waitForDialogWithView(R.id.o〇88);
        // 300 − 300 = 0, and taskIndex moves on to 2.
        assertEquals(0, server.user().get("wishCoin").getAsInt());
        assertEquals(2, record(2).get("taskIndex").getAsInt());
    }

    @Test
    public void unmetTaskShowsTheMatchingDialogAndWhereItLeads() {
        // one coin short of the 200 asked
        server.user().addProperty("wishCoin", 199);
        openRecord(R.id.iv_tab_claimable, "海岛度假");
        Dialog award = award();
        award.findViewById(R.id.〇o8o).performClick();
        // The coin shortfall dialog's go button leads to the dialog holding the view that the
        // coin-area offer also uses.
        Dialog gold = waitForDialogWithView(R.id.rl_go);
        gold.findViewById(R.id.rl_go).performClick();
        waitForDialogWithView(R.id.〇〇O8〇0〇).dismiss();
        assertFalse(gold.isShowing());
        // Going to get coins does not finish the task, so taskIndex stays 0.
        assertEquals(0, record(2).get("taskIndex").getAsInt());
        award.dismiss();

        // sign-in days: 1 of 3
        record(2).addProperty("taskIndex", 1);
        tapRecord("海岛度假");
        award = award();
        award.findViewById(R.id.〇o8o).performClick();
        Dialog signin = waitForDialogWithView(R.id.rl_go);
        signin.findViewById(R.id.rl_go).performClick();
        // The sign-in task's go button starts the sign-in screen and closes its dialog.
        assertEquals("com.my.app.ui.activity.signin.SigninActivityNew", nextScreen());
        assertFalse(signin.isShowing());
        award.dismiss();

        // welfare VIP level below the one asked
        server.seed.getAsJsonArray("exchangeTasks").get(2).getAsJsonObject().addProperty("totalTaskProcess", 9);
        record(2).addProperty("taskIndex", 2);
        tapRecord("海岛度假");
        award = award();
        award.findViewById(R.id.〇o8o).performClick();
        Dialog vip = waitForDialogWithView(R.id.rl_shopping);
        vip.findViewById(R.id.rl_shopping).performClick();
        assertEquals("com.my.app.ui.activity.daily_benefits.DailyBenefitsNewActivity", nextScreen());
        assertEquals(2, record(2).get("taskIndex").getAsInt());
    }

    @Test
    public void prizeInformationSubmitsTheChosenChannelForThatPrize() {
        openRecord(R.id.iv_tab_claimable, "海岛度假");
        Dialog award = award();
        // This button starts PrizeInformationActivity for the claimable prize.
        award.findViewById(R.id.O0〇88).performClick();
        Activity info = nextStarted(main);
        waitUntil("the prize", () -> "海岛度假".equals(textOf(info, R.id.O〇0O8o8o)));
        assertEquals("时装", textOf(info, R.id.O8o80O));
        RecyclerView channels = info.findViewById(R.id.O8〇oO〇);
        waitUntil("the channels", () -> channels.getChildCount() == 3);

        ((View) findText(channels, "QQ区").getParent()).performClick();
        info.findViewById(R.id.OO080Oo〇o).performClick();
        waitUntil("the submit", () -> record(2).has("sourceType"));
        // Choosing QQ区 is recorded on the server record as sourceType 2.
        assertEquals(2, record(2).get("sourceType").getAsInt());
        waitUntil("the screen to close on the result", info::isFinishing);
    }

    /** The prize information screen of the claimable record, loaded, with QQ区 picked. */
    ActivityController<PrizeInformationActivity> prizeInformation() {
        openRecord(R.id.iv_tab_claimable, "海岛度假");
        award().findViewById(R.id.O0〇88).performClick();
        // The started intent is built into a controller here instead of using nextStarted, so
        // tests can drive the screen's lifecycle.
        ActivityController<PrizeInformationActivity> controller = Robolectric.buildActivity(PrizeInformationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView channels = controller.get().findViewById(R.id.O8〇oO〇);
        waitUntil("the channels", () -> channels.getChildCount() == 3);
        ((View) findText(channels, "QQ区").getParent()).performClick();
        return controller;
    }

    @Test
    public void prizeInformationSubmitFailureKeepsTheScreenAndSaysWhy() {
        PrizeInformationActivity info = prizeInformation().get();
        // The server stops only after the screen and its channels have loaded, so only the submit
        // fails.
        server.stop();
        info.findViewById(R.id.OO080Oo〇o).performClick();
        waitForToast("网络连接失败");
        assertFalse(info.isFinishing());
    }

    @Test
    public void prizeInformationSubmitsOnceThoughTheScreenStopsMeanwhile() throws InterruptedException {
        ActivityController<PrizeInformationActivity> controller = prizeInformation();
        controller.get().findViewById(R.id.OO080Oo〇o).performClick();
        // Running the main looper lets the click's submit start before the screen is paused and
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        waitUntil("the submit", () -> record(2).has("sourceType"));
        // Clearing sourceType lets the final check detect any second submit made after the
        // restart.
        record(2).remove("sourceType");

        controller.start().resume();
        waitUntil("the screen to close", () -> controller.get().isFinishing());
        // The pause gives any repeated request time to reach the server before the final check.
        Thread.sleep(500);
        assertFalse(record(2).has("sourceType"));
    }

    @Test
    public void contactFormChecksBothFieldsThenSubmits() {
        // An exchanged record opens a contact form rather than an award dialog.
        openRecord(R.id.iv_tab_exchanged, "冰霜冲锋");
        Dialog form = waitForDialogWithView(R.id.oOo8O);
        form.findViewById(R.id.oOo8O).performClick();
        waitForToast("请输入QQ");
        ((EditText) form.findViewById(R.id.〇oO)).setText(" 12345 ");
        form.findViewById(R.id.oOo8O).performClick();
        waitForToast("请输入手机号");
        // Nothing is written to the record while one of the two fields is still empty.
        assertFalse(record(1).has("qq"));

        ((EditText) form.findViewById(R.id.〇o0〇o0)).setText("13800000000");
        form.findViewById(R.id.oOo8O).performClick();
        Dialog done = waitForDialogWithView(R.id.O0O8O00);
        assertFalse(form.isShowing());
        assertEquals("12345", record(1).get("qq").getAsString());
        assertEquals("13800000000", record(1).get("phone").getAsString());
        assertEquals(1, record(1).get("isService").getAsInt());
        assertEquals("QQ客服 :800000000", text(done, R.id.O0O8O00));
    }

    @Test
    public void textTabsLoadAndRefreshTheSelectedStatus() {
        main = startMain();
        ExchangeInfo info = new ExchangeInfo();
        info.exchangeStatusList = List.of(2, 3);
        PrizeRecordDialog.showPrizeRecordWithTabs(main, new HashMap<>(), info);
        Dialog dialog = latestDialog();
        TabLayout tabs = dialog.findViewById(R.id.tab_layout);
        RecyclerView list = dialog.findViewById(R.id.rv_prize_record);
        // no 合成中 tab: the first tab, 可领取, is loaded and refreshed
        waitUntil("the claimable record", () -> shows(list, "海岛度假"));
        // Setting status 2 makes record 3 claimable on the server; the list changes only once
        // refreshCurrentStatus reloads the selected tab.
        record(3).addProperty("status", 2);
        PrizeRecordDialog.refreshCurrentStatus();
        waitUntil("both claimable records", () -> shows(list, "海岛度假", "青锋剑客"));

        tabs.getTabAt(1).select();
        waitUntil("the exchanged record", () -> shows(list, "冰霜冲锋"));
        tabs.getTabAt(0).select();
        waitUntil("the claimable records again", () -> shows(list, "海岛度假", "青锋剑客"));
        // Record 1 moves from the exchanged tab to the claimable tab in the same way, giving three
        // claimable records.
        record(1).addProperty("status", 2);
        PrizeRecordDialog.refreshCurrentStatus();
        waitUntil("three claimable records", () -> shows(list, "海岛度假", "青锋剑客", "冰霜冲锋"));
    }

    /** The list shows exactly the named records. */
    static boolean shows(RecyclerView list, String... names) {
        for (String name : names) {
            if (findText(list, name) == null) {
                return false;
            }
        }
        // The count check rejects extra records as well as missing ones, so with no names this is
        // true only for an empty list.
        return list.getAdapter().getItemCount() == names.length;
    }
}
