/*
 * Shows a full-screen daily sign-in dialog whose grid and seventh-day card are filled from a
 * sign-in request made off the main thread. show displays the dialog at once, and the background
 * task then posts two runnables to the view. The first splits the returned list into grid items
 * and the seventh-day item, and the second fills the card and sets up the action button. That
 * button starts out requesting a rewarded ad and refreshing the sign loader. Once data arrives,
 * its listener is replaced by one that checks isSign first.
 */
package com.my.app.ui.dialog.signin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.SigninData;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.signin.Adapter;
import com.my.app.ui.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.ToastHelper;

@Deprecated
public class SigninDialog {
    public static final String TAG = "SigninDialog";

    /**
     * The dialog is shown before any data exists, so the grid starts empty and the card keeps its
     * layout defaults until the fetch returns.
     */
    public static void show(final Context context, final Map<String, Object> params) {
        final View view = View.inflate(context, R.layout.O00o0, null);
        final Dialog signinDialog = DialogManager.createTrackedDialog(context, params);
        signinDialog.setCanceledOnTouchOutside(true);
        signinDialog.setContentView(view);
        // Set after the outside-touch setting, this leaves the close button as the only way to
        // dismiss.
        signinDialog.setCancelable(false);
        final Window window = signinDialog.getWindow();
        final ViewGroup.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        // Both dimensions match the parent, so the dialog covers the whole window.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        signinDialog.getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        signinDialog.show();

        final RecyclerView recyclerView = view.findViewById(R.id.O8〇oO〇);
        final ArrayList<SigninData.Item> signItems = new ArrayList<>();
        final Adapter adapter = new Adapter(context, signItems);
        // Three columns, so six non-seventh days fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
        // The seventh day is kept apart from the grid and shown on its own card.
        final SigninData.Item[] lastDayItem = new SigninData.Item[1];
        // On error, a toast is shown and neither runnable is posted, so the grid stays empty and
        // the action button keeps the ad listener set below.
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ApiResult<SigninData> result = ApiClient.getInstance().fetchSignIn();
                if (result.getError() != null) {
                    ToastHelper.show("数据获取失败");

                    return;
                }

                final SigninData data = result.getData();
                // Both runnables are posted to the same view, so they run in order on the main
                // thread and the second sees lastDayItem as the first left it.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSignData(data);
                        signItems.clear();
                        // Example: days 1 to 7 put six items in the grid and send day 7 to the
                        // card. If several items have day 7, the last one wins.
                        for (SigninData.Item item : data.list) {
                            if (item.signDay != 7) {
                                signItems.add(item);
                            }
                            if (item.signDay == 7) {
                                lastDayItem[0] = item;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set only when the list held an item with signDay 7; without one the
                        // seventh-day card keeps its layout defaults.
                        final SigninData.Item item = lastDayItem[0];
                        if (item != null) {
                            ((TextView) view.findViewById(R.id.O〇08O)).setText(String.format("第%d天", item.signDay));
                            ((TextView) view.findViewById(R.id.〇Oo〇)).setText(String.format("X%d", item.rewardNum));
                            ((TextView) view.findViewById(R.id.O8O〇0O〇)).setText(item.rewardName);
                        }

                        // This is the same view id as signinView below. The listener set here
                        // replaces the ad listener, because this runnable runs after show has
                        // returned.
                        final TextView actionView = view.findViewById(R.id.O080〇0〇O);
                        // When isSign is 1, the label is replaced and a tap only shows a toast.
                        // Any other value keeps the layout label and refreshes the sign loader on
                        // the executor.
                        if (data.isSign == 1) {
                            actionView.setText("已签到");
                        }
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (data.isSign == 1) {
                                    MainActivity.getInstance().showToast("已经领取过了");
                                    return;
                                }

                                AppExecutors.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiClient.getInstance().getSignLoader().refresh();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        // Dismisses only while showing, so a tap after dismissal does nothing.
        final ImageView closeView = view.findViewById(R.id.o08oO〇o);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signinDialog != null && signinDialog.isShowing()) {
                    signinDialog.dismiss();
                }
            }
        });

        // This listener stays active only until the fetched data replaces it, or for the dialog's
        // life if the fetch fails.
        final TextView signinView = view.findViewById(R.id.O080〇0〇O);
        signinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show ad.
                // A one-element holder lets the listener reach the ad returned by loadRewardedAd.
                final RewardedAd[] rewardedAdHolder = new RewardedAd[1];
                rewardedAdHolder[0] = AdManager.getInstance().loadRewardedAd(context,
                        AdConfig.getInstance().create(AdType.REWARDED_VIDEO, SigninDialog.class.getCanonicalName()),
                        new RewardAdListener() {
                    @Override
                    public void onAdLoaded() {
                        rewardedAdHolder[0].show(context);
                    }

                    @Override
                    public void onAdFailed() {
                        // On failure, the loading indicator owned by MainActivity is dismissed and
                        // a retry toast is shown.
                        MainActivity.getInstance().dismissLoading();
                        MainActivity.getInstance().showToast("暂时没有广告，请稍后在试");
                    }

                    @Override
                    public void onAdShown() {
                        rewardedAdHolder[0].show(context);
                    }
                });


                // The refresh is queued right after the ad request, without waiting for any ad
                // callback.
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.getInstance().getSignLoader().refresh();
                    }
                });
            }
        });
    }
}
