package com.my.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.TextView;

import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.signin.SigninActivity;

import org.junit.After;
import org.junit.Test;

import java.time.LocalDate;

import unnamed.NetworkAd;

/**
 * The rewarded-ad flow through one first-commit caller, the sign-in screen that opens over the
 * main screen while today's sign-in is not done: a watched video leads to the reward, a failed
 * load to the screen's message.
 */
public class RewardedSigninTest extends AppTest {

    @After
    public void loadsSucceedAgain() {
        NetworkAd.failLoads = false;
    }

    static SigninActivity openSignin() {
        MainActivity main = startMain();
        Activity[] started = new Activity[1];
        waitUntil("the sign-in screen", () -> (started[0] = nextStarted(main)) != null);
        SigninActivity page = (SigninActivity) started[0];
        waitUntil("the sign-in days", () -> page.signDataArray[0] != null);
        return page;
    }

    int coins() {
        return server.user().get("wishCoin").getAsInt();
    }

    String lastSignin() {
        return server.st.getAsJsonObject("signin").get("lastDate").getAsString();
    }

    @Test
    public void aWatchedVideoSignsInAndShowsTheReward() {
        SigninActivity page = openSignin();
        int before = coins();

        page.findViewById(R.id.tv_sign).performClick();

        // The seeded user signed in one day before, so today is day 2, worth 20 wish coins.
        waitForDialogWith("x20");
        assertEquals(before + 20, coins());
        assertEquals(LocalDate.now().toString(), lastSignin());
        assertEquals("已签到", ((TextView) page.findViewById(R.id.tv_sign)).getText().toString());
    }

    @Test
    public void aFailedLoadTellsTheUserAndGrantsNothing() {
        SigninActivity page = openSignin();
        int before = coins();
        NetworkAd.failLoads = true;

        page.findViewById(R.id.tv_sign).performClick();

        waitForToast("广告加载失败，请稍后在试");
        assertEquals(before, coins());
        assertNotEquals(LocalDate.now().toString(), lastSignin());
    }
}
