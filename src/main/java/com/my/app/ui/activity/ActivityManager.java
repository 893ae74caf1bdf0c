/*
 * Turns a page label into a navigation action. Most labels start a fixed activity from the given
 * context with no extras. The two agreement labels open H5Activity with a title and a web address.
 * 奖品记录 fetches exchange info off the main thread, then picks one of two prize-record dialogs.
 * Matching is exact comparison against string literals, so a null or unknown label passes every
 * branch and nothing happens.
 */
package com.my.app.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.my.app.bean.ExchangeInfo;
import com.my.app.ui.activity.about.AboutActivity;
import com.my.app.ui.activity.card_holder.CardHolderNewActivity;
import com.my.app.ui.activity.cartridge.CartridgeActivity;
import com.my.app.ui.activity.confirm_logout.ConfirmLogoutActivity;
import com.my.app.ui.activity.daily_benefits.DailyBenefitsNewActivity;
import com.my.app.ui.activity.feedback.FeedbackActivity;
import com.my.app.ui.activity.h5.H5Activity;
import com.my.app.ui.activity.help.HelpActivity;
import com.my.app.ui.activity.invite.InviteActivity;
import com.my.app.ui.activity.lucky_prize_pool.LuckyPrizePoolActivity;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.my_collect.MyCollectActivity;
import com.my.app.ui.activity.mystery_shop.MysteryShopActivity;
import com.my.app.ui.activity.popular_listings.PopularListingsActivity;
import com.my.app.ui.activity.prize_information.PrizeInformationActivity;
import com.my.app.ui.activity.search.SearchActivity;
import com.my.app.ui.activity.shake_music.ShakeMusicActivity;
import com.my.app.ui.activity.signin.SigninActivityNew;
import com.my.app.ui.activity.user_info.UserInfoActivity;
import com.my.app.ui.dialog.PrizeRecordDialog;

import java.util.HashMap;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.AppExecutors;

/**
 * Holds no state; its one entry point is static.
 */
public class ActivityManager {
    /**
     * Walks the branches in order and acts on the first match. No two branches test the same
     * literal, so their order does not matter now, but a new branch placed below one with the same
     * text would never be reached. The 奖品记录 callbacks also keep the context and use it again after
     * the network call returns.
     */
    public static void startPageByName(final Context context, String name) {
        // Both agreement branches reuse H5Activity, which shows EXTRA_TITLE as its header and
        // loads EXTRA_URL in onCreate.
        if ("用户协议".equals(name)) {
            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra(H5Activity.EXTRA_TITLE, "用户协议");
            intent.putExtra(H5Activity.EXTRA_URL, "http://host.example/about/app/VIVO/user_agreement.html");
            context.startActivity(intent);
        } else if ("隐私政策".equals(name)) {
            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra(H5Activity.EXTRA_TITLE, "隐私政策");
            intent.putExtra(H5Activity.EXTRA_URL, "http://host.example/about/app/VIVO/privacy_policy.html");
            context.startActivity(intent);
        } else if ("关于".equals(name)) {
            context.startActivity(new Intent(context, AboutActivity.class));
        } else if ("搜索".equals(name)) {
            context.startActivity(new Intent(context, SearchActivity.class));
        } else if ("问题反馈".equals(name) || "反馈".equals(name)) {
            context.startActivity(new Intent(context, FeedbackActivity.class));
        } else if ("我的收藏".equals(name) || "收藏".equalsIgnoreCase(name)) {
            context.startActivity(new Intent(context, MyCollectActivity.class));
        } else if ("晒单".equals(name) || "热门晒单".equals(name)) {
            context.startActivity(new Intent(context, PopularListingsActivity.class));
        }  else if ("卡盒".equals(name)) {
            context.startActivity(new Intent(context, CartridgeActivity.class));
        } else if ("卡包".equals(name)) {
            context.startActivity(new Intent(context, CardHolderNewActivity.class));
        } else if ("用户信息".equals(name)) {
            context.startActivity(new Intent(context, UserInfoActivity.class));
        } else if ("福利".equals(name)) {
            context.startActivity(new Intent(context, DailyBenefitsNewActivity.class));
        } else if ("神秘商店".equals(name)) {
            context.startActivity(new Intent(context, MysteryShopActivity.class));
        } else if ("幸运奖池".equals(name)) {
            context.startActivity(new Intent(context, LuckyPrizePoolActivity.class));
        } else if ("摇摇乐".equals(name)) {
            context.startActivity(new Intent(context, ShakeMusicActivity.class));
        } else if ("奖品信息".equals(name)) {
            context.startActivity(new Intent(context, PrizeInformationActivity.class));
        } else if ("奖品记录".equals(name)) {
            // Load the exchange info in the background, then show the dialog on the main thread
            AppExecutors.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {

                    // getExchangeInfo hands back its result directly, so it runs on the background
                    // executor. A non-null error ends the task and the tap shows nothing.
                    ApiResult<ExchangeInfo> result = ApiService.getInstance()
                            .getExchangeInfo();
                    if (result.getError() == null) {
                        final ExchangeInfo info = result.getData();
                        // A successful call without data is dropped the same way.
                        if (info != null) {
                            // Dialogs are built on the main thread; info is final so this inner
                            // runnable can read it.
                            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {

                                    List<Integer> exchangeStatusList = info.exchangeStatusList;
                                    // A null or empty status list takes the confirm-dialog path.
                                    // Any non-empty list, even with one entry, opens the tabbed
                                    // record dialog with the whole info object.
                                    if (exchangeStatusList == null || exchangeStatusList.size() == 0) {
                                        // Both dialogs get a fresh, empty header map.
                                        HashMap<String, Object> headers = new HashMap<>();
                                        PrizeRecordDialog.showConfirmDialog(context, headers, new PrizeRecordDialog.Listener() {
                                            @Override
                                            public void onConfirm() {
                                                // Confirming switches the main screen to the 商城 tab
                                                // through the MainActivity singleton.
                                                MainActivity.getInstance().switchTab("商城");
                                            }
                                        });
                                    } else {
                                        HashMap<String, Object> headers = new HashMap<>();
                                        PrizeRecordDialog.showPrizeRecordWithImageTabs(context, headers, info);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else if ("个人信息".equals(name)) {
            // Same target as the 用户信息 branch.
            context.startActivity(new Intent(context, UserInfoActivity.class));
        } else if ("注销".equals(name)) {
            context.startActivity(new Intent(context, ConfirmLogoutActivity.class));
        } else if ("签到".equals(name)) {
            context.startActivity(new Intent(context, SigninActivityNew.class));
        } else if ("我的好友".equals(name)) {
            context.startActivity(new Intent(context, InviteActivity.class));
        } else if ("联系客服".equals(name)) {
            context.startActivity(new Intent(context, HelpActivity.class));
        } else if ("邀请好友".equals(name)) {
            // Same target as the 我的好友 branch.
            context.startActivity(new Intent(context, InviteActivity.class));
        }
    }
}
