/*
 * All the worker-thread forms feed one cached pool, which reuses an idle thread or starts a new
 * one with no upper bound, so a task never waits behind another. All the main-thread forms feed
 * the single static MainThreadExecutor, which posts to the main looper. Nothing orders a worker
 * task against a main-thread task; a worker that needs the UI posts its result through one of the
 * main forms.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's thread pools. execute and the runOnBackground/runInBackground/runOnIo/runOnIO forms run
 * the task on a worker thread; runOnMain/runOnMainThread/runOnUiThread/post and mainThread() run
 * it on the main thread.
 */
public class AppExecutors {
    public static volatile AppExecutors instance;
    public static final Executor MAIN_THREAD = new MainThreadExecutor();

    /**
     * Never shut down; the pool drops threads left idle past its keep-alive, so it holds none once
     * the app goes quiet.
     */
    public final ExecutorService background = Executors.newCachedThreadPool();

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public static Executor mainThread() {
        return MAIN_THREAD;
    }

    public void execute(Runnable runnable) {
        background.execute(runnable);
    }

    public void runOnBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public void runOnIo(Runnable runnable) {
        background.execute(runnable);
    }

    public void runOnIO(Runnable runnable) {
        background.execute(runnable);
    }

    public void runOnMain(Runnable runnable) {
        MAIN_THREAD.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        MAIN_THREAD.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        MAIN_THREAD.execute(runnable);
    }

    public void post(Runnable runnable) {
        MAIN_THREAD.execute(runnable);
    }

    /**
     * Always posts, even from the main thread, so the task runs after the caller's current work.
     */
    public static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            // A fresh Handler per call still posts to the one main queue, so tasks posted from one
            // thread run in the order they were posted.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
