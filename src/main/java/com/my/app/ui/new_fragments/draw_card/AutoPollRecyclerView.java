/*
 * Keeps a RecyclerView drifting by itself: startPolling posts a Runnable that scrolls a few pixels
 * and then re-posts itself, and stopPolling removes the pending task. A finger going down stops
 * the loop, and lifting it restarts the loop if polling was requested earlier. Before each step
 * the task checks both flags through a WeakReference, so a stop between ticks ends the chain.
 */
package com.my.app.ui.new_fragments.draw_card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * 自动轮询
 */
public class AutoPollRecyclerView extends RecyclerView {
    /**
     * With the default scrollNum of 2, a 16 ms delay gives roughly 2 × (1000 / 16) ≈ 125 px per
     * second.
     */
    public static final long POLL_INTERVAL_MS = 16L;//rlv轮询时间间隔，可以设置速度
    public AutoPollTask pollTask;
    public boolean running;//是否正在滑动
    public int scrollNum = 2;//每次滑动距离

    /**
     * stopPolling never clears this flag, so after a touch pauses the loop, the end of the gesture
     * resumes it.
     */
    public boolean pollRequested;//是否允许轮询

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        pollTask = new AutoPollTask(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (running) {//手指一点，自动轮询就停止
                    stopPolling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (pollRequested) {//手指一抬，自动轮询开始
                    startPolling();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 开始滑动
     */
    public void startPolling() {
        // Removing any queued task first means only one self-reposting chain runs, so repeated
        // calls don't double the speed.
        if (running == true) stopPolling();
        pollRequested = true;
        running = true;
        postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    /**
     * 设置滑动距离
     *
     * @param scrollNum 每次滑动距离
     */
    public void setScrollNum(int scrollNum) {
        this.scrollNum = scrollNum;
    }

    /**
     * 停止滑动
     */
    public void stopPolling() {
        running = false;
        removeCallbacks(pollTask);
    }

    public class AutoPollTask implements Runnable {
        public final WeakReference<AutoPollRecyclerView> viewRef; // 弱引用，垃圾回收就回收

        public AutoPollTask(AutoPollRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView autoPollRecyclerView = viewRef.get();//获得弱引用对象
            if (autoPollRecyclerView != null && autoPollRecyclerView.running && autoPollRecyclerView.pollRequested) {
                // The same amount is passed for both axes. RecyclerView's scrollBy drops the axis
                // its layout manager cannot scroll, so only the configured direction moves.
                autoPollRecyclerView.scrollBy(scrollNum, scrollNum);//每次轮询滑动的距离
                autoPollRecyclerView.postDelayed(autoPollRecyclerView.pollTask, POLL_INTERVAL_MS);
            }
        }
    }
}
