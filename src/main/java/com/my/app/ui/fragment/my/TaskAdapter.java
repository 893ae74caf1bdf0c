/*
 * Shows the daily task list in a RecyclerView and runs the reward flow for the video-watching
 * task. Each row shows an icon, the name with progress, a description and an action button whose
 * label and background depend on the task status. A click on the video task's button loads a
 * rewarded ad. Once the ad closes with the reward earned, a background thread claims the reward
 * and then fetches this task's reward, and the main thread shows the congratulation dialog. The
 * current ad sits in one adapter-wide field that every row's listener reads and overwrites.
 */
package com.my.app.ui.fragment.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.DayTask;
import com.my.app.bean.Reward;
import com.my.app.ui.dialog.CongratsOnTheRewardDialog;
import com.my.app.ui.dialog.utils.LoadingUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

public class TaskAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Read by position in onBindViewHolder and for the item count. It is held by reference, so a
     * caller that changes it must notify the adapter.
     */
    public List<DayTask> tasks;

    public TaskAdapter(Context context, List<DayTask> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent to get its layout params, but with attachToRoot false
        // because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇0o, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        DayTask task = tasks.get(i);
        ViewHolder holder = (ViewHolder) viewHolder;
        ImageLoader.load(holder.iconView, task.taskIcon);
        // Progress is shown in parentheses after the name: progressNow 2 and totalProgress 5 give
        // "<name>(2/5)".
        holder.titleText.setText(task.taskName + "(" + task.progressNow + "/" + task.totalProgress + ")");
        holder.descText.setText(task.taskDesc);

        // Status 1 (to do) and status 2 (reward ready) share the active background and differ only
        // in label. Status 3 (done) uses its own background.
        if (task.taskStatus == 1) {
            //去完成
            holder.actionContainer.setBackground(context.getDrawable(R.mipmap.〇O0));
            holder.actionText.setText("去完成");
        } else if (task.taskStatus == 2) {
            //去领取
            holder.actionContainer.setBackground(context.getDrawable(R.mipmap.〇O0));
            holder.actionText.setText("领取奖励");
        } else if (task.taskStatus == 3) {
            //已完成
            holder.actionContainer.setBackground(context.getDrawable(R.mipmap.〇0880));
            holder.actionText.setText("已完成");
        }

        // A new listener is built on every bind so that it captures this row's task. The same
        // listener goes on both the label and its container, so a click on either area starts the
        // flow.
        ActivityClickListener clickListener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the task whose name matches this string, ignoring case, reacts. Clicks on
                // any other task do nothing.
                if ("观看创意视频".equalsIgnoreCase(task.taskName)) {
                    if (task.taskStatus != 3) {
                        // The callbacks below read the shared rewardAd field rather than a local
                        // variable, so they act on whichever ad was assigned last.
                        rewardAd = AdManager.getInstance().loadRewardedAd(context, AdConfig.getInstance().getConfig(AdType.REWARDED_VIDEO, "观看创意视频"), new RewardAdListener() {

                            @Override
                            public void onClose() {
                                // The reward flow continues only if the ad reports the reward as
                                // earned. Closing the ad early just shows a hint toast.
                                if (rewardAd.isRewarded()) {
                                    // The two network calls block, so they run on the executor.
                                    // claimReward must succeed before getReward is requested for
                                    // this task's id, and a failure in either call ends the chain
                                    // with its message shown as a toast.
                                    AppExecutors.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApiError error = ApiClient.getInstance().claimReward().getError();
                                            if (error != null) {
                                                ToastUtils.show("" + error.getMessage());
                                            } else {
                                                ApiResult<Reward> reward1 = ApiClient.getInstance().getReward(task.id);
                                                ApiError rewardError = reward1.getError();
                                                if (rewardError != null) {
                                                    ToastUtils.show("" + rewardError.getMessage());
                                                } else {
                                                    final Reward reward = reward1.getData();
                                                    // A reward with a null name ends the flow with no
                                                    // dialog and no message.
                                                    if (reward.rewardName != null) {
                                                        // The dialog is created on the main thread, so the
                                                        // reward is handed back there. page_source passes
                                                        // this adapter's class to the dialog.
                                                        AppExecutors.getInstance().runOnMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Map<String, Object> map = new HashMap<>();
                                                                map.put("page_source", TaskAdapter.class);
                                                                CongratsOnTheRewardDialog.show(context, map, reward);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });

                                } else {
                                    ToastHelper.show("看完视频才可领取奖励～");
                                }
                            }

                            @Override
                            public void onShow() {
                                // Runs when a pending load finishes. It hides the indicator shown
                                // by the click handler, then plays the ad with the same target
                                // parameter as the immediate-play path.
                                LoadingUtils.getInstance().hide();
                                Map<String, Object> map = new HashMap<>();
                                map.put("target", "观看创意视频");
                                rewardAd.setParams(map);
                                rewardAd.show(context);
                            }

                            @Override
                            public void onError() {
                                // Hides the loading indicator so that a failed load does not leave
                                // it on screen.
                                LoadingUtils.getInstance().hide();
                                ToastUtils.show("广告加载失败");
                            }
                        });

                        // If the ad is already loaded it plays at once. Otherwise a loading
                        // indicator shows until onShow plays the ad or onError reports the failure.
                        if (rewardAd != null) {
                            if (rewardAd.isReady()) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("target", "观看创意视频");
                                rewardAd.setParams(map);
                                rewardAd.show(context);
                            } else {
                                LoadingUtils.getInstance().show(context);
                            }
                        } else {
                            // No ad object came back, so nothing plays and no loading indicator is
                            // shown; the user sees only the failure toast.
                            ToastUtils.show("广告加载失败");
                        }
                    } else {
                        // Done tasks (status 3) skip the ad and only tell the user the task is
                        // finished.
                        ToastUtils.show("任务已经完成");
                    }
                }
            }
        });

        holder.actionText.setOnClickListener(clickListener);
        holder.actionContainer.setOnClickListener(clickListener);
    }

    /**
     * Assigned on each click of the video task and read by that ad's callbacks. It is null until
     * the first such click.
     */
    public RewardedAd rewardAd;

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return tasks.size();
    }

    /**
     * Looks up the five row views once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView descText;
        public TextView actionText;
        public RelativeLayout actionContainer;
        public ImageView iconView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            actionText = itemView.findViewById(R.id.O8O0〇o〇8);
            descText = itemView.findViewById(R.id.〇oOo00);
            titleText = itemView.findViewById(R.id.o〇O〇o0o〇);
            iconView = itemView.findViewById(R.id.O8O00o);
            actionContainer = itemView.findViewById(R.id.〇o8o);
        }
    }

}
