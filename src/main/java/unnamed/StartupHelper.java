/*
 * Singleton whose start queues one background fetch of the wish-coin info and stores the answer;
 * it returns at once and never retries.
 */
package unnamed;

import com.my.app.bean.WishCoinInfo;

/**
 * Start-up loads of the main screen, on a worker thread: the wish-coin allowance
 * (AppDataStore.setWishCoinInfo), which the free-coin dialog counts against.
 */
public class StartupHelper {
    public static final String TAG = "StartupHelper";
    public static volatile StartupHelper instance;

    public static StartupHelper getInstance() {
        if (instance == null) {
            synchronized (StartupHelper.class) {
                if (instance == null) {
                    instance = new StartupHelper();
                }
            }
        }
        return instance;
    }

    public void start() {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The request returns its result directly, so it runs on the executor rather than
                // on the caller's thread.
                ApiResult<WishCoinInfo> result = ApiClient.getInstance().getWishCoinInfo();
                // An error is only logged and stores nothing; null data with no error also stores
                // nothing, so an earlier value survives.
                if (result.getError() != null) {
                    Logger.e(TAG, "wish coin info: " + result.getError());
                } else if (result.getData() != null) {
                    AppDataStore.getInstance().setWishCoinInfo(result.getData());
                }
            }
        });
    }
}
