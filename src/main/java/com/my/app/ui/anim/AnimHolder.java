/*
 * Static helpers that start an animation on the given view. Each call replaces any animation
 * already running on that view, and pulse and startAnim never stop on their own.
 */
package com.my.app.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations used by the dialogs and screens.
 */
public class AnimHolder {

    /**
     * Moves the view by the given pixel offsets in 400 ms and keeps it at the end position.
     */
    public static void translate(View view, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(400);
        // Without fill-after the view would jump back when the animation ends; only the drawing
        // moves, not the view's layout position or touch area.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Endless glow pulse: the view scales from fromScale to toScale around its centre and back.
     */
    public static void pulse(View view, float fromScale, float toScale) {
        // The pivot at half the view's own size keeps its centre fixed, so the view grows evenly
        // on all sides.
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        // REVERSE plays every second cycle backwards, so one full grow-and-shrink takes 2000 ms.
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * Endless attention bounce for arrows and buttons: a slight grow and shrink.
     */
    public static void startAnim(View view) {
        // A 100 px wide button, for example, grows to 115 px and back.
        pulse(view, 1.0f, 1.15f);
    }
}
