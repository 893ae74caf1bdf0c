/*
 * Shows a full-screen dialog that plays a video and pays a reward through Listener when the video
 * completes, or when the user closes it after the 15-second reward clock has run out. All state is
 * static, so one dialog is tracked at a time. show resets the clock, the rewarded flag and the
 * one-slot listener array, and the ticker thread, the close handler and the completion callback
 * then share them. An early close pauses clock and video and lets Ad2Dialog either report a failed
 * quit or resume.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.my.app.R;
import com.my.app.ui.activity.h5.H5Activity;

import unnamed.ApiError;
import unnamed.ApiService;
import unnamed.LogUtil;

public class ShowVideoAdReviewDialog {
    public static final String TAG = "ShowVideoAdReviewDialog";
    /**
     * Seconds left on the reward clock: show sets it to COUNTDOWN_TOTAL, the ticker thread lowers
     * it, and it ends at -1.
     */
    public static int countdown;
    /**
     * Cleared while the quit prompt is open so the ticker skips its decrements; cancel sets it
     * again.
     */
    public static boolean countdownActive;
    /** Set once this dialog's reward has been reported, by the video's completion or the close. */
    public static boolean rewarded;
    public static int savedPosition;
    public static VideoView videoView;
    /**
     * Millisecond timestamp handed to onReward, set at completion and in the rewarding close
     * branch.
     */
    public static Long rewardTime;

    public static Dialog dialog;
    /**
     * Single slot for the active listener: show fills it, and the rewarding close branch clears it
     * after onClose.
     */
    public static final Listener[] listeners = new Listener[1];
    public static final int COUNTDOWN_TOTAL = 15;

    /**
     * Post-decrement returns the value before the step, so a countdown of 15 returns 15 and leaves
     * 14.
     */
    public static int tickCountdown() {
        return countdown--;
    }

    public static Dialog getDialog() {
        return dialog;
    }

    public static Listener[] getListeners() {
        return listeners;
    }

    public static int getCountdown() {
        return countdown;
    }
    public static void pauseVideo() {
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public static void resumeVideo() {
        if (videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }
    /**
     * Every call replaces the static dialog, video view, listener slot and clock, so an earlier
     * dialog still open shares them with the new one.
     */
    public static void show(final Context context, final Listener listener, int count) {
        final View root = View.inflate(context, R.layout.dialog_show_video_ad_review, null);
        dialog = new Dialog(context, R.style.FullScreenDialog);
        // Dialog cancels on an outside touch only while cancelable, so setCancelable(false) below
        // wins and neither back nor outside taps dismiss it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        // Each show starts with a full 15 seconds, no reward paid and its own listener.
        countdown = COUNTDOWN_TOTAL;
        countdownActive = true;
        rewarded = false;
        listeners[0] = listener;
        // Kept so the ticker watches this dialog, not whatever the static field holds after a
        // later show.
        final Dialog shownDialog = dialog;



        // Counts the reward countdown down once per second while it is active
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ticks only while countdownActive is set, so pausing stops the clock. Starting at
                // 15, the loop exits after 16 active ticks, once countdown reaches -1, or once its
                // dialog has closed, so an earlier dialog's loop never ticks a later one's clock.
                while (true) {
                    try {
                        if (getCountdown() < 0 || !shownDialog.isShowing()) {
                            break;
                        }
                        Thread.sleep(1000);
                        if (countdownActive && shownDialog.isShowing()) {
                            tickCountdown();
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }).start();

        final TextView countdownText = root.findViewById(R.id.tv_countdown);
        // A display timer separate from the reward clock. It ignores countdownActive and the
        // dialog's state, posting 33 after the first second and counting down to 0 after 34
        // seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 33; i >= 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    final int second = i;
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText(second + "");
                        }
                    });
                }
            }
        }).start();

        // If wiring the detail link throws, the trace is printed and the remaining setup still
        // runs.
        try {
            root.findViewById(R.id.view_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, H5Activity.class);
                    intent.putExtra(H5Activity.EXTRA_TITLE, "");
                    intent.putExtra(H5Activity.EXTRA_URL, "https://landing.example/site/ad-page");
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView)root.findViewById(R.id.tv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int countdown = getCountdown();
                // Closing early pauses both the clock and the video. Ad2Dialog then asks whether
                // to quit and receives the remaining seconds. A finished video already paid the
                // reward, so it closes as at the countdown's end.
                if (countdown > 0 && !rewarded) {
                    ShowVideoAdReviewDialog.countdownActive = false;
                    pauseVideo();
                    // Passes the seconds left, read again after the clock is paused.
                    Ad2Dialog.showRewardExitDialog(context, getCountdown(), new Ad2Dialog.Listener() {
                        @Override
                        public void onConfirm() {
                            // Quitting dismisses the dialog, then reports onFailure and onClose to
                            // the listener captured by this show call, not to the shared slot.
                            getDialog().dismiss();
                            if (listener != null) {
                                listener.onFailure();
                            }
                            if (listener != null) {
                                listener.onClose();
                            }
                        }

                        @Override
                        public void onCancel() {
                            countdownActive = true;
                            resumeVideo();
                        }
                    });
                } else {
                    // The record update runs on its own thread and only logs its outcome, so
                    // closing does not wait for it.
                    rewardTime = System.currentTimeMillis();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiError result = ApiService.getInstance().updateRewardVideoRecord().getError();
                            if (result != null) {
                                LogUtil.d(TAG, "更新激励视频记失败" + result.toString());
                            } else {
                                LogUtil.d(TAG, "更新激励视频记成功");
                            }
                        }
                    }).start();

                    getDialog().dismiss();
                    // onReward fires here only if completion has not already paid it. E.g. if the
                    // video finished with 10 seconds left, rewarded is true, so the close skips
                    // the prompt and calls only onClose.
                    if (getListeners()[0] != null && !rewarded) {
                        getListeners()[0].onReward(rewardTime);
                    }
                    if (getListeners()[0] != null) {
                        getListeners()[0].onClose();
                        // With the slot cleared, a later completion callback finds no listener and
                        // pays nothing.
                        getListeners()[0] = null;
                    }
                }
            }
        });


            videoView = root.findViewById(R.id.video_view);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion reports a reward but neither dismisses the dialog nor clears the
                    // listener; rewarded keeps the close from reporting it again.
                    rewardTime = System.currentTimeMillis();
                    // With the slot empty, nothing is paid and rewarded stays false.
                    if (getListeners()[0] != null) {
                        getListeners()[0].onReward(rewardTime);
                        rewarded = true;
                    }
                }
            });
            // Plays from an android.resource URI built on the app's package name.
            Uri androidUri = Uri.parse("android.resource://"
                    + context.getPackageName()  + "/2131689474");
            videoView.setVideoURI(androidUri);
            videoView.start();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * onReward receives the reward timestamp in milliseconds. onFailure marks a confirmed early
     * quit. onClose follows each close made through the close view while a listener is present.
     */
    public interface Listener {
        void onClose();

        void onFailure();

        void onReward(long t);
    }
}
