/*
 * Runs the 我的 tab inside a started MainActivity against AppTest's fake server and checks each job
 * on screen and in the server's stored user: profile, avatar binding, 福利 levels and rewards, prize
 * records, collection and invite sharing. Robolectric only records activities the tab starts, so
 * waitForStart and waitForStarted take them off MainActivity's started-intent queue and build them
 * with a full lifecycle. watch swaps the server's root HTTP handler for one that counts requests
 * by API name and refuses the named ones, and each call replaces the handler before it, so only
 * the latest map keeps counting. Mine1RulesTest imports these static helpers.
 */
package com.my.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.bean.UserInfo;
import com.my.app.ui.activity.daily_benefits.DailyBenefitsNewActivity;
import com.my.app.ui.activity.daily_benefits.FunProgressNewView;
import com.my.app.ui.activity.invite.InviteActivity;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.my_collect.MyCollectActivity;
import com.my.app.ui.activity.user_info.UserInfoActivity;
import com.my.app.ui.new_fragments.my.MyFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import appserver.AppServer;
import unnamed.AppDataStore;

/** The 我的 tab's profile, avatar, 福利, prize records, collection and invite, each from the tab as MainActivity shows it. */
public class Mine1JobsTest extends AppTest {

    /** Taps the bottom bar's 我的 item and returns the tab's fragment once it is shown. */
    static MyFragment openMine(MainActivity main) {
        // Index 2 of the bar is 我的; the click's fragment transaction runs on the main looper, so
        // the wait polls until the fragment stops being hidden.
        main.bottomNavigation.itemViews.get(2).performClick();
        // The fragment comes from MainActivity's fragments map, keyed by tab title.
        MyFragment mine = (MyFragment) main.fragments.get("我的");
        waitUntil("the 我的 tab", () -> !mine.isHidden());
        return mine;
    }

    static View view(MyFragment mine, int id) {
        // Searches only the fragment's own view tree, so ids resolve within this tab.
        return mine.getView().findViewById(id);
    }

    /** Waits for an activity start the condition accepts, skipping others, and returns its intent. */
    static Intent waitForStart(Activity from, String what, Predicate<Intent> condition) {
        // A one-slot array carries the match out of the lambda, which cannot assign a local.
        Intent[] found = new Intent[1];
        waitUntil(what, () -> {
            Intent intent;
            // getNextStartedActivity removes each intent it returns, so starts that fail the
            // condition are dropped for good: a sign-in start queued ahead of UserInfoActivity is
            // consumed and skipped.
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (condition.test(intent)) {
                    found[0] = intent;
                    return true;
                }
            }
            // The queue is empty without a match, so waitUntil polls again later.
            return false;
        });
        return found[0];
    }

    /** Builds the first activity of the given class that was started, skipping others. */
    static <T extends Activity> T waitForStarted(Activity from, Class<T> type) {
        // Matches on the component's class name; intents with no component, such as a chooser,
        // never match.
        Intent intent = waitForStart(from, "a started " + type.getSimpleName(), i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(type.getName()));
        // The screen is built from the recorded intent, extras included, and taken through create,
        // start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the tab shows the server's coins, stored with the rest of the user info. */
    static void waitForProfile(MyFragment mine, String coins) {
        // The 〇O〇O〇0oo8 view holds the coin count, compared as text.
        TextView text = (TextView) view(mine, R.id.〇O〇O〇0oo8);
        waitUntil("the profile", () -> text.getText().toString().equals(coins));
    }

    /**
     * Counts the server's requests by API name from now on, and refuses those named, as the server
     * does a request against its rules.
     */
    static Map<String, Integer> watch(AppServer server, String... refused) {
        // A concurrent map, because the HTTP handler runs on the server's threads while the test
        // thread reads the counts.
        Map<String, Integer> counts = new ConcurrentHashMap<>();
        List<String> refuse = Arrays.asList(refused);
        // Dropping and recreating the root context replaces any handler installed before, so only
        // requests from this call on are counted.
        server.server.removeContext("/");
        server.server.createContext("/", ex -> {
            // The name is the path without its /api/ prefix: /api/getUserInfo counts as
            // getUserInfo, and a path without the prefix counts under its full path.
            String name = ex.getRequestURI().getPath().replaceFirst("^/api/", "");
            counts.merge(name, 1, Integer::sum);
            // Requests that are not refused go to the server's normal handler, so counting alone
            // changes no behaviour.
            if (!refuse.contains(name)) {
                server.handle(ex);
                return;
            }
            // A refusal is an ordinary HTTP 200 whose body carries code 1 and the message 服务繁忙, so
            // the app sees a business error from a working server, not a transport failure.
            byte[] out = "{\"code\":1,\"msg\":\"服务繁忙\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is the UTF-8 byte count, not the character count, since each Chinese
            // character takes several bytes.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        return counts;
    }

    @Test
    public void profileShowsTheServersUserAndRefreshesOnEachShow() {
        MainActivity main = startMain();
        MyFragment mine = openMine(main);
        // The seeded user has 1000 coins; waiting for them proves the profile loaded before the
        // nickname and card-box count are read.
        waitForProfile(mine, "1000");
        assertEquals("心愿玩家", ((TextView) view(mine, R.id.ooo880〇oO)).getText().toString());
        assertEquals("卡盒： 8", ((TextView) view(mine, R.id.O0〇O)).getText().toString());

        // Changing the server's coins, leaving and reopening the tab must show 1234, so the
        // profile is fetched again each time the tab is shown.
        server.user().addProperty("wishCoin", 1234);
        main.bottomNavigation.itemViews.get(0).performClick();
        openMine(main);
        waitForProfile(mine, "1234");
    }

    @Test
    public void avatarBindsWechatWhenUnboundAndOpensUserInfoWhenBound() {
        MainActivity main = startMain();
        MyFragment mine = openMine(main);
        waitForProfile(mine, "1000");
        // The user starts unbound, so the avatar opens the bind confirmation; oo〇 is ticked before
        // the 〇0〇88 confirm, because confirming without it is refused, as Mine1RulesTest checks.
        view(mine, R.id.〇O8O00oo〇).performClick();
        Dialog confirm = waitForDialogWithView(R.id.〇0〇88);
        confirm.findViewById(R.id.oo〇).performClick();
        confirm.findViewById(R.id.〇0〇88).performClick();
        waitForToast("绑定成功");
        assertEquals(1, server.user().get("isBindingWechatAccount").getAsInt());
        // The stored user info is reloaded after binding; waiting for its flag makes the next
        // avatar tap take the bound branch.
        waitUntil("the reloaded profile", () -> AppDataStore.getInstance().getUserInfo().isBindingWechatAccount == 1);

        // Now bound, the same tap starts UserInfoActivity, which shows the stored nickname and
        // coins.
        view(mine, R.id.〇O8O00oo〇).performClick();
        UserInfoActivity info = waitForStarted(main, UserInfoActivity.class);
        assertEquals("心愿玩家", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("1000", ((TextView) info.findViewById(R.id.tv_wish_coin)).getText().toString());
    }

    @Test
    public void welfarePagesLevelsAndClaimsLevelAndDailyRewards() {
        // Five login days (one more on the server's first request today), ten videos and two
        // friends reach level 2 of 0..5.
        server.user().addProperty("loginDayNum", 4);
        server.user().addProperty("watchVideoNum", 10);
        MainActivity main = startMain();
        view(openMine(main), R.id.o0).performClick();
        DailyBenefitsNewActivity benefits = waitForStarted(main, DailyBenefitsNewActivity.class);
        // The pager opens on the current level, so waiting for item 2 with welfareInfo loaded
        // confirms level 2.
        waitUntil("the level pages", () -> benefits.welfareInfo != null && benefits.pager.getCurrentItem() == 2);
        // Three pages with level 2 current; the video bar reads 10 of 30 and the level reward
        // X200.
        assertEquals(3, benefits.pager.getAdapter().getItemCount());
        FunProgressNewView videos = benefits.findViewById(R.id.progress_ad_count);
        assertEquals("10", videos.currentText.getText().toString());
        assertEquals("30", videos.totalText.getText().toString());
        assertEquals("X200", ((TextView) benefits.findViewById(R.id.tv_level_coin)).getText().toString());

        // Counting starts only here, so the welfare loads before it are left out.
        Map<String, Integer> requests = watch(server);
        benefits.findViewById(R.id.iv_level_reward).performClick();
        waitForDialogWith("x200");
        // Seeded 1000 plus the level-2 reward of 200 makes 1200.
        assertEquals(1200, server.user().get("wishCoin").getAsInt());
        // A second tap only toasts: the server still saw a single claimLevelReward request.
        benefits.findViewById(R.id.iv_level_reward).performClick();
        waitForToast("已经领取奖励");
        assertEquals(1, (int) requests.get("claimLevelReward"));

        // The day reward at level 2 pays 50, taking the balance to 1250, after which the countdown
        // row becomes visible with text.
        benefits.findViewById(R.id.iv_day_reward).performClick();
        waitForDialogWith("x50");
        assertEquals(1250, server.user().get("wishCoin").getAsInt());
        TextView countdown = benefits.findViewById(R.id.tv_countdown);
        waitUntil("the countdown", () -> benefits.findViewById(R.id.ll_countdown).getVisibility() == View.VISIBLE
                && countdown.getText().length() > 0);
    }

    @Test
    public void prizeRecordsListEachStatusOrOfferTheWelfareTab() {
        MainActivity main = startMain();
        MyFragment mine = openMine(main);
        // The 〇8〇〇00 view opens the prize-record dialog; each status tab lists a different seeded
        // record: 青锋剑客 first, 海岛度假 under claimable, 冰霜冲锋 under exchanged.
        view(mine, R.id.〇8〇〇00).performClick();
        Dialog records = waitForDialogWith("青锋剑客");
        records.findViewById(R.id.iv_tab_claimable).performClick();
        waitForDialogWith("海岛度假");
        records.findViewById(R.id.iv_tab_exchanged).performClick();
        waitForDialogWith("冰霜冲锋");
        records.findViewById(R.id.iv_close).performClick();

        // All three seeded records are removed, highest index first so each removal leaves the
        // lower indices in place.
        server.st.getAsJsonArray("records").remove(2);
        server.st.getAsJsonArray("records").remove(1);
        server.st.getAsJsonArray("records").remove(0);
        view(mine, R.id.〇8〇〇00).performClick();
        // With no records the dialog offers iv_confirm instead of a list, and confirming switches
        // to 福利: index 0 selected and 我的 hidden.
        Dialog empty = waitForDialogWithView(R.id.iv_confirm);
        empty.findViewById(R.id.iv_confirm).performClick();
        waitUntil("the 福利 tab", () -> !main.fragments.get("福利").isHidden() && mine.isHidden());
        assertEquals(0, main.bottomNavigation.selectedIndex);
    }

    @Test
    public void collectionListsUnfavouritesOpensCardsAndGoesShopping() {
        MainActivity main = startMain();
        view(openMine(main), R.id.o〇0).performClick();
        MyCollectActivity collect = waitForStarted(main, MyCollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.recycler_view);
        // The row appears only after the server's list arrives, so the test waits for the card
        // name before taking the first row.
        waitUntil("the collected card", () -> findText(list, "迷彩步枪") != null);
        View cell = list.getChildAt(0);

        // The picture opens the card's detail dialog, closed with iv_close.
        cell.findViewById(R.id.card_picture).performClick();
        waitForDialogWith("迷彩步枪").findViewById(R.id.iv_close).performClick();

        // Unfavouriting empties the server's focus list; the icon is read from the current first
        // row rather than the saved cell.
        cell.findViewById(R.id.card_favorite).performClick();
        waitForToast("已取消收藏");
        assertEquals(0, server.user().getAsJsonArray("focus").size());
        waitUntil("the off icon", () -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.card_favorite))
                .getDrawable()).getCreatedFromResId() == R.mipmap.ic_collect_off);

        // Reopening from the 我的 fragment starts a fresh MyCollectActivity, which now finds nothing
        // and offers 去商城; shop_text finishes it and switches MainActivity to the 福利 tab.
        collect.finish();
        view((MyFragment) main.fragments.get("我的"), R.id.o〇0).performClick();
        MyCollectActivity emptyCollect = waitForStarted(main, MyCollectActivity.class);
        waitUntil("去商城", () -> findText(emptyCollect.getWindow().getDecorView(), "去商城") != null);
        emptyCollect.findViewById(R.id.shop_text).performClick();
        assertTrue(emptyCollect.isFinishing());
        waitUntil("the 福利 tab", () -> !main.fragments.get("福利").isHidden());
        assertEquals(0, main.bottomNavigation.selectedIndex);
    }

    @Test
    public void inviteListsFriendsAndSharesTheInviteImage() throws Exception {
        MainActivity main = startMain();
        MyFragment mine = openMine(main);
        waitForProfile(mine, "1000");
        view(mine, R.id.o〇ooo〇〇〇).performClick();
        InviteActivity invite = waitForStarted(main, InviteActivity.class);
        // Both seeded friends are listed and the empty image stays hidden.
        waitUntil("the friends", () -> findText(invite.friendsRecyclerView, "阿星") != null
                && findText(invite.friendsRecyclerView, "橙子") != null);
        assertEquals(View.GONE, invite.emptyImage.getVisibility());

        invite.findViewById(R.id.iv_share).performClick();
        Dialog share = waitForDialogWith("微信好友");
        // stored user info without the invite image: both actions use the one the server names
        UserInfo info = AppDataStore.getInstance().getUserInfo();
        info.inviteImg = null;
        AppDataStore.getInstance().setUserInfo(info);
        // Oo80o8O0 shares the image, saving it in the cache's images folder as share_ plus the
        // account code plus .png, and closes the dialog.
        share.findViewById(R.id.Oo80o8O0).performClick();
        waitForToast("分享成功");
        File saved = new File(invite.getCacheDir(), "images/share_" + server.user().get("accountCode").getAsString() + ".png");
        assertTrue(saved.length() > 0);
        assertFalse(share.isShowing());

        // Deleting the file makes the second action produce it again; the O0OoO0Oo view of the
        // dialog showing 保存图片 sends it through a chooser.
        assertTrue(saved.delete());
        invite.findViewById(R.id.iv_share).performClick();
        waitForDialogWith("保存图片").findViewById(R.id.O0OoO0Oo).performClick();
        Intent chooser = waitForStart(invite, "the share sheet", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // The chooser wraps the share intent, whose stream is a content URI under the app's file
        // provider; opening it proves the provider serves the file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.my.app.fileprovider", uri.getAuthority());
        assertNotNull(invite.getContentResolver().openInputStream(uri));
    }
}
