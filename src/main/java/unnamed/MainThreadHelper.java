/*
 * A lazily created shared instance. post and runOnMainThread are the same call, and
 * runOnBackground goes to AppExecutors' shared instance rather than the main-thread executor.
 */
package unnamed;

/**
 * Short forms for moving work between the main thread and AppExecutors' worker threads.
 */
public class MainThreadHelper {
    public static volatile MainThreadHelper instance;

    public static MainThreadHelper getInstance() {
        if (instance == null) {
            synchronized (MainThreadHelper.class) {
                if (instance == null) {
                    instance = new MainThreadHelper();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        AppExecutors.mainThread().execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        AppExecutors.mainThread().execute(runnable);
    }

    public void runOnBackground(Runnable runnable) {
        // Gives no result or completion signal, so work that must update the UI afterwards has to
        // post back with runOnMainThread itself.
        AppExecutors.getInstance().execute(runnable);
    }
}
