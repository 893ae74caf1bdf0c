/*
 * Runs a three-second chest game in a full-screen dialog: a chest is placed at a random horizontal
 * spot while a marker sweeps back and forth across its container. Tapping the open button
 * dismisses the dialog and tests whether the marker's x lies within the chest. When the countdown
 * reaches 0 without a tap, the same test runs. A one-element boolean array shared by the button
 * and the countdown lets a tap suppress the countdown's check, and a miss in either place shows a
 * toast.
 */
package com.my.app.ui.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;

import java.util.Map;

import unnamed.AppExecutors;
import unnamed.DensityUtils;
import unnamed.RandomUtils;
import unnamed.ToastUtils;

public class FreeOpenDialog {
    public static final String TAG = "FreeOpenDialog";


    /**
     * 倒计时开宝箱
     */
    public static void show(Context context, Map<String, Object> trackParams) {
        View customView = View.inflate(context, R.layout.oO, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, trackParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(customView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        DialogManager.checkInterstitial(context);

        RelativeLayout boxRly = (RelativeLayout) customView.findViewById(R.id.〇80o0);
        ImageView boxImg = (ImageView) customView.findViewById(R.id.〇〇OO00〇);
        ImageView youImg = (ImageView) customView.findViewById(R.id.〇O80o80);

        // Posted so the code runs after layout, when getWidth() returns real sizes instead of 0.
        boxRly.post(new Runnable() {
            @Override
            public void run() {
                int padding = DensityUtils.dp2px(context, 20.0F);
                int maxDistance = boxRly.getWidth();
                int distance = (maxDistance - boxImg.getWidth());
                // nextInt needs a positive bound, so the container must be wider than the chest;
                // for a 1000px container and a 200px chest, the chest's x falls between 0 and 799.
                int boxPosition = RandomUtils.RANDOM.nextInt(distance);
                boxImg.setX(boxPosition);
                // One 1200 ms cycle goes from the padding to the far edge and back; with 60px
                // padding, a 1000px container and a 100px marker, translationX runs 60 to 840 to
                // 60.
                ObjectAnimator translationX = ObjectAnimator.ofFloat(youImg, "translationX",
                        padding, boxRly.getWidth() - padding - youImg.getWidth(), padding);
                translationX.setRepeatCount(ObjectAnimator.INFINITE);
                translationX.setDuration(1200);
                translationX.setInterpolator(new LinearInterpolator());
                translationX.start();
                // The sweep never ends by itself, so it is cancelled when the dismissed dialog
                // takes the marker off the window.
                youImg.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        translationX.cancel();
                    }
                });
            }
        });

        ImageView openBtn = (ImageView) customView.findViewById(R.id.O〇80o8o);
        // An array is used because anonymous classes can capture only effectively final locals,
        // yet both the button and the countdown must see the flag change.
        boolean[] isOpenBox = {false};
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The flag is set before the hit test so the countdown skips its own check and the
                // result is reported once.
                isOpenBox[0] = true;
                float movePosition = boxImg.getX();
                float youPosition = youImg.getX();
                int boxWidth = boxImg.getWidth();
                // It is a hit when the marker's x lies between the chest's x and x plus its width,
                // inclusive; a chest at 300 with width 200 accepts marker x from 300 to 500.
                if (youPosition >= movePosition && youPosition <= movePosition + boxWidth) {

                } else {
                    ToastUtils.show("很遗憾，差一点就能开启宝箱了");
                }
            }
        });

        TextView timeTxt = (TextView) customView.findViewById(R.id.ooo8);
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Posts 3, 2, 1, 0 to the main thread about a second apart; the sleep also follows
                // the 0 post, so the worker ends about four seconds after it starts.
                for (int i = 3; i >= 0; i--) {
                    final int second = i;
                    AppExecutors.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            timeTxt.setText(String.format("%d", second));
                            if (second == 0) {
                                // 倒计时结束
                                if (!isOpenBox[0]) {
                                    // This check runs only when the open button was never tapped,
                                    // and the countdown itself never dismisses the dialog.
                                    float movePosition = boxImg.getX();
                                    float youPosition = youImg.getX();
                                    int boxWidth = boxImg.getWidth();
                                    if (youPosition >= movePosition && youPosition <= movePosition + boxWidth) {

                                    } else {
                                        ToastUtils.show("很遗憾，差一点就能开启宝箱了");
                                    }
                                }
                            }
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }
}
