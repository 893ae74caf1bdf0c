/*
 * Holds the shared logic behind the popups. createTrackedDialog builds a styled Dialog that sends
 * page_enter and page_exit analytics events, using the calling class as the page name and merging
 * the caller's extras. checkInterstitial is called by reward and card popups on each display. It
 * uses a process-wide counter to preload a reward video once and to show a full-screen
 * interstitial on a fixed cadence. That cadence depends on whether the device counts as a new
 * user.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.AdLoadCallback;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.Analytics;
import unnamed.DeviceInfoManager;
import unnamed.InterstitialAd;
import unnamed.Logger;
import unnamed.RewardVideoManager;

/**
 * 广告弹窗大管家
 */
public class DialogManager {

    public static final String TAG = "DialogManager";

    /**
     * Shared by all calls. Each load replaces it, and the load callback reads this field when it
     * fires, not the ad from its own call.
     */
    public static InterstitialAd interstitial;
    /**
     * Kept only in memory, so it restarts at 0 with each process. Every checkInterstitial call
     * increments it.
     */
    public static int pageEnterTimes = 0;


    /**
     * The count is checked before it is incremented, so each call sees the number of earlier
     * calls.
     */
    public static void checkInterstitial(Context context) {
        boolean newUser = DeviceInfoManager.getInstance().isNewUser();

        Logger.log(TAG, "newUser:" + newUser);

        Logger.log(TAG, "DialogManager.pageEnterTimes:" + DialogManager.pageEnterTimes);
        if (newUser) {
            //新用户
            if (DialogManager.pageEnterTimes == 4) {
                // New users preload the reward video on their fifth call, when the count is 4.
                // Existing users do so at 2.
                RewardVideoManager.getInstance().preload(MainActivity.getInstance());
            }
            // Zero is excluded, so new users first see an ad at a count of 8, then at 16, 24 and
            // so on.
            if (DialogManager.pageEnterTimes != 0 && DialogManager.pageEnterTimes % 8 == 0) {
                //广告：8次1次
                AdLoadCallback callback = new AdLoadCallback() {
                    @Override
                    public void onLoad() {
                        // Shows whatever ad the shared field holds when loading finishes.
                        interstitial.show(context);
                    }
                };
                interstitial = AdManager.getInstance().loadInterstitial(MainActivity.getInstance(), AdConfig.getInstance().getAdId(AdType.INTERSTITIALFULL, ""), callback);
                // An ad that is already loaded shows right away. Otherwise the callback shows it
                // once loading finishes.
                if (interstitial != null && interstitial.isReady()) {
                    interstitial.show(context);
                }
            }
        } else  {
            //老用户
            if (DialogManager.pageEnterTimes == 2) {
                RewardVideoManager.getInstance().preload(MainActivity.getInstance());
            }
            // Zero is not excluded here, so an existing user's very first call, then counts 4, 8
            // and so on, all try to show an ad.
            if (DialogManager.pageEnterTimes % 4 == 0) {
                //广告：4次1次
                AdLoadCallback callback = new AdLoadCallback() {
                    @Override
                    public void onLoad() {
                        interstitial.show(context);
                    }
                };
                interstitial = AdManager.getInstance().loadInterstitial(MainActivity.getInstance(), AdConfig.getInstance().getAdId(AdType.INTERSTITIALFULL, ""), callback);
                if (interstitial != null && interstitial.isReady()) {
                    interstitial.show(context);
                }
            }
        }
        DialogManager.pageEnterTimes++;
    }




    /**
     * 创建带统计功能的对话框
     */
    public static Dialog createTrackedDialog(Context context, Map<String, Object> extraParams) {
        // 获取调用者的类名
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // 使用索引3来获取调用createTrackedDialog方法的调用者的堆栈元素
        String pageName = stackTrace.length >= 4 ? stackTrace[3].getClassName() : "";

        // Every tracked dialog uses this shared style, and callers size their windows afterwards.
        Dialog dialog = new Dialog(context, R.style.〇Ooo);

        // The extras are merged after the fixed keys, so an extra named category or page_name
        // overrides them. The map is read only when the event fires.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Map<String, Object> params = new HashMap<>();
                params.put("category", "page_enter");
                params.put("page_name", pageName);
                // 添加额外参数
                if (extraParams != null) {
                    params.putAll(extraParams);
                }
                Analytics.getInstance().track(params);
            }
        });

        // Fires on every dismissal, whichever button caused it, and carries the same page name and
        // extras as the show event.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Map<String, Object> params = new HashMap<>();
                params.put("category", "page_exit");
                params.put("page_name", pageName);
                // 添加额外参数
                if (extraParams != null) {
                    params.putAll(extraParams);
                }
                Analytics.getInstance().track(params);
            }
        });

        // A Dialog holds one show listener and one dismiss listener, so a caller that sets its own
        // replaces this tracking.
        return dialog;
    }


}
