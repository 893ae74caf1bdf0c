/*
 * Robolectric tests of the 我的 tab's feedback, help and about screens, plus public helpers other
 * test classes use to reach that tab. openMyTab clicks the third bottom-bar item and waits for the
 * profile to load. openFromMyTab chains startMain, that tab and nextStarted, and returns the
 * started screen cast to the expected class. row and expanded wait for the help list to finish
 * rebinding before reading a row. lastEvent finds the newest recorded analytics event of a
 * category.
 */
package com.my.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.app.AppTest;
import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.ui.activity.about.AboutActivity;
import com.my.app.ui.activity.feedback.FeedbackActivity;
import com.my.app.ui.activity.h5.H5Activity;
import com.my.app.ui.activity.help.HelpActivity;
import com.my.app.ui.activity.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import unnamed.AppDataStore;

/** 我的 tab: 问题反馈, 联系客服 and 关于. */
public class Mine2ScreensTest extends AppTest {

    /** Shows the 我的 tab through its bottom bar item and returns the tab's view. */
    public static View openMyTab(MainActivity main) {
        // Item index 2 is the 我的 tab; the fragment is then looked up by that title in the main
        // screen's fragment map.
        main.bottomNavigation.itemViews.get(2).performClick();
        View view = main.fragments.get("我的").getView();
        // The polled text reads "0" until the profile arrives, so any other value means the tab's
        // data is loaded.
        waitUntil("the profile", () -> !"0".equals(((android.widget.TextView) view.findViewById(R.id.〇O〇O〇0oo8)).getText().toString()));
        return view;
    }

    /** Taps an entry of the 我的 tab and builds the screen it starts. */
    public static <T> T openFromMyTab(int id, Class<T> screen) {
        MainActivity main = startMain();
        openMyTab(main).findViewById(id).performClick();
        // cast throws ClassCastException if the entry started a different activity, which makes a
        // wrong id fail loudly.
        return screen.cast(nextStarted(main));
    }

    @Test
    public void feedbackChecksItsFieldsThenSubmitsAndConfirms() {
        FeedbackActivity feedback = openFromMyTab(R.id.〇8o00〇, FeedbackActivity.class);
        View submit = feedback.findViewById(R.id.tv_submit);
        EditText content = feedback.findViewById(R.id.et_content);
        EditText contact = feedback.findViewById(R.id.et_contact);

        // Content of only spaces is refused like empty content, and the contact check runs only
        // after the content passes.
        content.setText("   ");
        submit.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        content.setText("抽卡后卡包没有刷新");
        submit.performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        contact.setText("qq 123456");
        // The image button submits the same form as the text button; on success the screen
        // finishes and the content and contact are recorded in a feedback analytics event.
        feedback.findViewById(R.id.iv_submit).performClick();

        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
        Map<String, Object> sent = lastEvent("feedback");
        assertEquals("抽卡后卡包没有刷新", sent.get("content"));
        assertEquals("qq 123456", sent.get("contact"));
    }

    @Test
    public void feedbackWithoutNetworkIsRefused() {
        FeedbackActivity feedback = openFromMyTab(R.id.〇8o00〇, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("内容");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("联系");
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the submission is refused before anything is sent.
        shadowOf(manager).setActiveNetworkInfo(null);
        Map<String, Object> before = lastEvent("feedback");

        feedback.findViewById(R.id.tv_submit).performClick();

        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // The identity comparison shows no new feedback event was recorded, because lastEvent
        // would return a different map object.
        assertTrue(before == lastEvent("feedback"));
    }

    @Test
    public void helpQuestionsExpandAndCollapsePerItem() {
        HelpActivity help = openFromMyTab(R.id.〇0, HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.O8〇oO〇);
        // The list has eight questions, and at least three rows must be laid out before rows 0 to
        // 2 are read.
        waitUntil("the questions", () -> list.getAdapter().getItemCount() == 8 && list.getChildCount() >= 3);

        // Tapping a row's arrow toggles that row only, so two rows can be open at once and the
        // arrow icon switches drawable.
        row(list, 0).findViewById(R.id.o088).performClick();
        row(list, 1).findViewById(R.id.o088).performClick();
        assertTrue(expanded(list, 0));
        assertTrue(expanded(list, 1));
        assertEquals(R.mipmap.O〇0O〇8, shadowOf(((ImageView) row(list, 0).findViewById(R.id.o8O0〇OO)).getDrawable()).getCreatedFromResId());

        // A tap on the row itself opens it and closes the others.
        row(list, 2).performClick();
        assertFalse(expanded(list, 0));
        assertFalse(expanded(list, 1));
        assertTrue(expanded(list, 2));
        // The arrow of the open row collapses it again, and its icon returns to the other
        // drawable.
        row(list, 2).findViewById(R.id.o088).performClick();
        assertFalse(expanded(list, 2));
        assertEquals(R.mipmap.oo〇oO, shadowOf(((ImageView) row(list, 2).findViewById(R.id.o8O0〇OO)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutShowsVersionOpensDocumentsAndStoresSwitches() {
        AboutActivity about = openFromMyTab(R.id.o〇8o〇0〇O, AboutActivity.class);
        assertEquals("V1.0.0", about.versionText.getText().toString());

        // The agreement opens an H5Activity showing the title and loading the agreement page. The
        // privacy button is checked only through the extras of the next started intent, without
        // building the screen.
        about.findViewById(R.id.user_agreement_text).performClick();
        H5Activity page = (H5Activity) nextStarted(about);
        assertEquals("用户协议", page.titleView.getText().toString());
        assertEquals("http://host.example/about/app/VIVO/user_agreement.html", shadowOf(page.agentWeb.webView).getLastLoadedUrl());
        about.findViewById(R.id.privacy_policy_button).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals("隐私政策", privacy.getStringExtra(H5Activity.EXTRA_TITLE));
        assertEquals("http://host.example/about/app/VIVO/privacy_policy.html", privacy.getStringExtra(H5Activity.EXTRA_URL));

        boolean music = AppDataStore.getInstance().isMusicEnabled();
        boolean personal = AppDataStore.getInstance().isPersonalizedRecommendations();
        about.findViewById(R.id.music_switch).performClick();
        about.findViewById(R.id.setting_switch).performClick();
        assertEquals(!music, AppDataStore.getInstance().isMusicEnabled());
        assertEquals(!personal, AppDataStore.getInstance().isPersonalizedRecommendations());

        // A freshly built About screen shows both switches flipped, proving the toggles were
        // stored in AppDataStore rather than held in the first activity.
        AboutActivity again = org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(!music, again.findViewById(R.id.music_switch).isSelected());
        assertEquals(!personal, again.findViewById(R.id.setting_switch).isSelected());
    }

    /** The laid-out row at the position, once the list has rebound its rows. */
    static View row(RecyclerView list, int position) {
        // Pending layout or adapter updates mean the view holder may still hold an old row, so the
        // wait also requires both to be clear.
        waitUntil("row " + position, () -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates()
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean expanded(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.o80O).getVisibility() == View.VISIBLE;
    }

    /** The newest analytics event of the given category, or null. */
    static Map<String, Object> lastEvent(String category) {
        Map<String, Object> found = null;
        // Every matching event overwrites found, so the last match in list order is returned; the
        // list is read under its own monitor.
        synchronized (MobclickAgent.events) {
            for (Map<String, Object> event : MobclickAgent.events) {
                if (category.equals(event.get("category"))) {
                    found = event;
                }
            }
        }
        return found;
    }
}
