/*
 * Shows a full-screen tracked dialog with two ways to share the user's invite image: through
 * WechatLoginHelper and through ShareHelper. Both actions read UserInfo from AppDataStore and
 * then, on a new worker thread, make sure a cached PNG named after the account code exists under
 * the app cache's images folder. When that file is missing, they fetch its URL from ApiClient and
 * download it. The WeChat path hands the file over on the UI thread, while the other path calls
 * ShareHelper from the worker thread. When UserInfo is missing, either action shows a toast and
 * dismisses at once.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.bean.InviteImgInfo;
import com.my.app.bean.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.Analytics;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.Logger;
import unnamed.ShareHelper;
import unnamed.ToastHelper;
import unnamed.ToastUtils;
import unnamed.WechatLoginHelper;

public class ShareDialog {
    public static final String TAG = "ShareDialog";


    public static void show(Context context, Map<String, Object> sourceInfo) {
        View view = View.inflate(context, R.layout.〇88O, null);
        Dialog alertDialog = DialogManager.createTrackedDialog(context, sourceInfo);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.show();

        DialogManager.checkInterstitial(context);

        // Closing only dismisses the dialog; no share and no tracking happen on this path.
        TextView mCloseTextView = (TextView) view.findViewById(R.id.oo08〇o);
        mCloseTextView.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }));

        RelativeLayout wechatBtn = (RelativeLayout) view.findViewById(R.id.Oo80o8O0);
        ImageView wechatIcon = (ImageView) view.findViewById(R.id.〇0ooO〇〇8);
        TextView wechatTxt = (TextView) view.findViewById(R.id.〇o0o8o8〇);
        // One listener instance is bound to the row, its icon and its text below, so a tap on any
        // of the three starts the same share.
        ActivityClickListener wechatListener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo info = AppDataStore.getInstance().getUserInfo();
                if (null != info) {
                    // Directory creation, the API call and the download all block, so they run on
                    // a fresh thread instead of the click thread; the dialog stays open until this
                    // work finishes or fails.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The images subfolder is created on demand before any file path under
                            // it is used as a download target.
                            final File imageDir = new File(context.getCacheDir() + "/images/");
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            // The cache key is the locally stored accountCode: for example,
                            // account code 123 gives images/share_123.png in the cache dir. An
                            // existing file is reused as is and no request is made.
                            final File mFile = new File(context.getCacheDir() + "/images/share_" + info.accountCode + ".png");
                            if (!mFile.exists()) {
                                ApiResult<InviteImgInfo> result = ApiClient.getInstance().fetchInviteImg();
                                // A failed fetch shows an error toast and returns, which leaves
                                // the dialog open with nothing shared.
                                if (result.getError() != null) {
                                    ToastUtils.show("分享时出错了");
                                    return;
                                } else {
                                    InviteImgInfo data = result.getData();
                                    // A response missing data, accountCode or inviteImgUrl is
                                    // handled the same as a failed request: nothing is shared.
                                    if (data == null || data.accountCode == null || data.inviteImgUrl == null) {
                                        ToastUtils.show("分享时出错了");
                                        return;
                                    } else {
                                        // The download target is built from info.accountCode, the
                                        // same path as mFile; data.accountCode is only checked for
                                        // null and is not used in the name.
                                        ApiClient.getInstance().downloadFile(data.inviteImgUrl, context.getCacheDir() + "/images/share_" + info.accountCode + ".png");
                                    }
                                }
                            }
                            try {
                                // The share call and the dismiss run on the UI thread, and
                                // dismissing after the share call keeps the dialog up until the
                                // file has been handed off.
                                AppExecutors.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info(TAG, "开始分享");
                                        WechatLoginHelper.shareImage(context, mFile);
                                        if (null != alertDialog && alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Without user info there is no account code to name the file, so the action
                    // ends with a toast and a dismiss.
                    ToastHelper.showToast("获取用户信息失败");
                    if (null != alertDialog && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
                // Tracking runs on the click thread right after the worker starts or the toast
                // shows, so it records the start of the attempt, not its outcome; it is sent even
                // when user info is missing.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> buttonMap = new HashMap<>();
                    buttonMap.put("category", "button_click");
                    buttonMap.put("button_name", "微信分享");
                    buttonMap.put("flow_status", "fun_api_start");
                    buttonMap.put("page_name", ShareDialog.class.getCanonicalName());
                    Analytics.getInstance().track(buttonMap);
                }
            }
        });
        wechatBtn.setOnClickListener(wechatListener);
        wechatIcon.setOnClickListener(wechatListener);
        wechatTxt.setOnClickListener(wechatListener);

        RelativeLayout saveImgBtn = (RelativeLayout) view.findViewById(R.id.O0OoO0Oo);
        TextView saveImgTxt = (TextView) view.findViewById(R.id.O0〇00oo〇O);
        ImageView saveImgIcon = (ImageView) view.findViewById(R.id.o〇0o80);
        // Uses the same three-view binding and the same cache lookup as the WeChat action, but the
        // final share goes through ShareHelper.
        ActivityClickListener saveImgListener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo info = AppDataStore.getInstance().getUserInfo();
                if (null != info) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final File imageDir = new File(context.getCacheDir() + "/images/");
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            final File mFile = new File(context.getCacheDir() + "/images/share_" + info.accountCode + ".png");
                            if (!mFile.exists()) {
                                ApiResult<InviteImgInfo> result = ApiClient.getInstance().fetchInviteImg();
                                if (result.getError() != null) {
                                    ToastUtils.show("分享时出错了");
                                } else {
                                    InviteImgInfo data = result.getData();
                                    if (data == null || data.accountCode == null || data.inviteImgUrl == null) {
                                        ToastUtils.show("分享时出错了");
                                    } else {
                                        ApiClient.getInstance().downloadFile(data.inviteImgUrl, context.getCacheDir() + "/images/share_" + info.accountCode + ".png");
                                    }
                                }
                            }
                            // ShareHelper.shareImage takes the path string rather than a File and
                            // is called on the worker thread; only the dismiss is posted to the UI
                            // thread.
                            ShareHelper.shareImage(context, context.getCacheDir() + "/images/share_" + info.accountCode + ".png");
                            AppExecutors.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != alertDialog && alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    ToastHelper.showToast("获取用户信息失败");
                    if (null != alertDialog && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            }
        });
        saveImgBtn.setOnClickListener(saveImgListener);
        saveImgTxt.setOnClickListener(saveImgListener);
        saveImgIcon.setOnClickListener(saveImgListener);
    }

}
