/*
 * Opens the synthesis record 青锋剑客 (record 3) from the prize records and checks its in-progress
 * dialog: the countdown, the ad speed-up and its daily limit, and the success or failure result
 * with a free retry. Each test changes record 3 on the server (endTime, probability, status)
 * before the dialog loads it. With no endTime set, the seeded record shows its result at once. The
 * speed-up count and limit are cached in AppDataStore, which is a singleton, so forgetSpeedUps
 * clears it before each test.
 */
package com.my.app.synthesis;

import static com.my.app.synthesis.SkinSynthesisTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisIngDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import unnamed.AppDataStore;

/** A synthesis record opened from the prize records (福利 tab, gift icon): countdown, speed-up, result. */
public class SynthesisRecordTest extends AppTest {

    /** Opens the prize records from the 福利 tab's gift icon and taps 青锋剑客, in synthesis (record 3). */
    static void openRecord() {
        MainActivity main = startMain();
        waitUntil("the welfare tab", () -> main.findViewById(R.id.prize_icon) != null);
        main.findViewById(R.id.prize_icon).performClick();
        Dialog records = waitForDialogWithView(R.id.rv_prize_record_new);
        RecyclerView list = records.findViewById(R.id.rv_prize_record_new);
        waitUntil("the record", () -> findText(list, "青锋剑客") != null);
        // Taps child 0, so 青锋剑客 must be the first row on the first tab.
        list.getChildAt(0).findViewById(R.id.iv_prize_picture).performClick();
    }

    /** AppDataStore outlives a test in this JVM: no day's speed-up count is kept from another test. */
    @Before
    public void forgetSpeedUps() {
        AppDataStore.getInstance().videoSpeed = null;
    }

    JsonObject record() {
        return server.record(3);
    }

    @Test
    public void runningSynthesisCountsDownAndSpeedsUpAfterAd() {
        // The end is set 30 minutes ahead, so the countdown shows 30:00 or, once a second passes,
        // 29:xx.
        long end = System.currentTimeMillis() + 30 * 60000L;
        record().addProperty("endTime", end);
        openRecord();
        Dialog ing = waitForDialogWithView(R.id.tv_probability);
        waitUntil("the countdown", () -> text(ing, R.id.tv_time).matches("00:(29:\\d\\d|30:00)"));
        assertEquals(View.VISIBLE, ing.findViewById(R.id.iv_speed_up).getVisibility());
        assertEquals(View.GONE, ing.findViewById(R.id.iv_result).getVisibility());
        ing.findViewById(R.id.tv_time).performClick();
        waitForToast("商品合成中记得登入查看结果");

        ing.findViewById(R.id.iv_speed_up).performClick();
        Dialog speedUp = waitForDialogWithView(R.id.〇08O);
        speedUp.findViewById(R.id.〇08O).performClick();
        waitForToast("加速成功");
        assertFalse(speedUp.isShowing());
        // One speed-up moves the end 10 minutes earlier, and the cached daily count becomes 1.
        assertEquals(end - 10 * 60000L, record().get("endTime").getAsLong());
        assertEquals(1, AppDataStore.getInstance().getVideoSpeed().videoSpeedNum.intValue());
    }

    @Test
    public void speedUpAtTheDailyLimitShowsTheServersMessageThenStopsBeforeTheAd() {
        long end = System.currentTimeMillis() + 30 * 60000L;
        record().addProperty("endTime", end);
        openRecord();
        Dialog ing = waitForDialogWithView(R.id.tv_probability);
        waitUntil("the speed-up button", () -> ing.findViewById(R.id.iv_speed_up).getVisibility() == View.VISIBLE);
        // The server's count is raised to the limit only after the dialog is showing, so the
        // client still believes a speed-up is left.
        server.daily().addProperty("videoSpeedNum", 2);

        ing.findViewById(R.id.iv_speed_up).performClick();
        Dialog speedUp = waitForDialogWithView(R.id.〇08O);
        speedUp.findViewById(R.id.〇08O).performClick();
        waitForToast("今日次数已达上限");
        // The first tap gets the server's refusal, keeps the dialog open, and caches the limit of
        // 2.
        assertTrue(speedUp.isShowing());
        assertEquals(2, AppDataStore.getInstance().getVideoSpeed().videoSpeedNumLimit.intValue());

        int shown = ShadowToast.shownToastCount();
        speedUp.findViewById(R.id.〇08O).performClick();
        waitForToast("次数已达上限，明日再来吧");
        assertFalse(speedUp.isShowing());
        // Exactly one new toast shows that the second tap stopped locally before any ad or
        // request; endTime stays unchanged.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(end, record().get("endTime").getAsLong());
    }

    @Test
    public void finishedSynthesisRevealsSuccess() {
        openRecord();
        Dialog ing = waitForDialogWithView(R.id.tv_probability);
        waitUntil("the result button", () -> "查看结果".equals(text(ing, R.id.tv_time)));
        // With no end time set, the seeded record's result is ready, with a 100 % chance.
        assertEquals("100 %", text(ing, R.id.tv_probability));
        assertEquals(View.VISIBLE, ing.findViewById(R.id.iv_result).getVisibility());

        ing.findViewById(R.id.tv_time).performClick();
        Dialog success = waitForDialogWithView(R.id.o8o〇〇O〇8O);
        assertFalse(ing.isShowing());
        // Viewing the result sets the record's status to 2.
        assertEquals(2, record().get("status").getAsInt());
        success.findViewById(R.id.o8o〇〇O〇8O).performClick();
        assertFalse(success.isShowing());
    }

    @Test
    public void failedSynthesisRetriesFreeAfterAd() {
        // A chance of 0 makes the result a failure.
        record().addProperty("probability", 0);
        openRecord();
        Dialog ing = waitForDialogWithView(R.id.tv_probability);
        waitUntil("the result button", () -> "查看结果".equals(text(ing, R.id.tv_time)));
        ing.findViewById(R.id.tv_time).performClick();
        Dialog failure = waitForDialogWithView(R.id.O〇80Oo0O);
        assertFalse(ing.isShowing());
        assertEquals("青锋剑客", text(failure, R.id.Oo〇ooo〇o));
        assertEquals(0, record().get("isSuccess").getAsInt());

        failure.findViewById(R.id.O〇80Oo0O).performClick();
        waitForToast("操作成功");
        assertFalse(failure.isShowing());
        // A retry clears isSuccess and sets a new endTime in the future, so the record runs again.
        assertFalse(record().has("isSuccess"));
        assertTrue(record().get("endTime").getAsLong() > System.currentTimeMillis());
    }

    /** A record whose result is ready (status 2): the result button asks for the result. */
    @Test
    public void readyResultOpensFromTheResultButton() {
        record().addProperty("status", 2);
        // Opens the in-progress dialog for record id 3 directly, without the records list.
        SkinSynthesisIngDialog.show(startMain(), new HashMap<>(), 3);
        Dialog ing = waitForDialogWithView(R.id.tv_probability);
        waitUntil("the result button", () -> ing.findViewById(R.id.iv_result).getVisibility() == View.VISIBLE);
        ing.findViewById(R.id.iv_result).performClick();
        waitForDialogWithView(R.id.o8o〇〇O〇8O);
        assertFalse(ing.isShowing());
    }
}
