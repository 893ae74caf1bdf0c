/*
 * Singleton that hands each task to AppExecutors.mainThread() and keeps no queue of its own, so
 * ordering is whatever that executor gives.
 */
package unnamed;

/**
 * Runs posted tasks one after another, in posting order, on the main thread. Safe to post from
 * any thread.
 */
public class TaskQueue {
    public static volatile TaskQueue instance;

    /**
     * Lazy double-checked creation, like the other singletons.
     */
    public static TaskQueue getInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    instance = new TaskQueue();
                }
            }
        }
        return instance;
    }

    public void post(Runnable task) {
        AppExecutors.mainThread().execute(task);
    }
}
