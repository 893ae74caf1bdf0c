/*
 * Shows a full-screen new-user reward dialog. When its receive image is tapped, it claims the
 * reward from ApiClient on a new thread. The result comes back to the main thread through
 * AppExecutors, where the dialog is dismissed and the optional Listener is told to refresh. An
 * empty HashMap is passed to createTrackedDialog, so no caller parameters go with the dialog.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.app.R;

import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.DeviceInfoManager;
import unnamed.ToastUtils;

public class NewUserRewardDialog {
    public static void showClaimDialog(final Context context, Listener listener) {
        final View claimDialogView = View.inflate(context, R.layout.dialog_new_user_reward, null);
        final Dialog claimDialog = DialogManager.createTrackedDialog(context, new HashMap<String, Object>());
        claimDialog.setCanceledOnTouchOutside(true);
        claimDialog.setContentView(claimDialogView);
        claimDialog.setCancelable(false);
        WindowManager.LayoutParams params =
                claimDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        claimDialog.getWindow().setAttributes(params);
        claimDialog.show();
        DialogManager.checkInterstitial(context);

        // Each tap starts its own thread and its own claim request. The dialog stays open until a
        // result returns.
        ImageView receiveBtn = claimDialogView.findViewById(R.id.iv_receive);
        receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<Integer> result =
                                ApiClient.getInstance().claimNewUserReward();
                        // On an API error the dialog is dismissed and onRefresh still runs, but no
                        // toast is shown and DeviceInfoManager is not refreshed.
                        if (result.getError() != null) {
                            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    claimDialog.dismiss();
                                    if (listener != null) {
                                        listener.onRefresh();
                                    }

                                }
                            });
                        } else {
                            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A data value of 0 shows the success toast, refreshes
                                    // DeviceInfoManager and calls onRefresh. Any other value, for
                                    // example 1, only refreshes device info. The dialog is
                                    // dismissed in both cases.
                                    if (result.getData() == 0) {
                                        ToastUtils.showToast("领取成功");
                                        DeviceInfoManager.getInstance().refresh();
                                        if (listener != null) {
                                            listener.onRefresh();
                                        }
                                    } else {
                                        DeviceInfoManager.getInstance().refresh();
                                    }


                                    claimDialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Invoked on the main thread after a claim ends either in an error or in a data value of 0.
     */
    public interface Listener {
        void onRefresh();
    }
}
