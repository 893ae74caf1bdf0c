/*
 * initialized is set before the checks, so if consent or the account code is missing on the first
 * call, the profile sign-in is skipped for the rest of the process rather than tried again.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Set-up that needs the signed-in account, run once per process when the main screen opens: the
 * analytics profile is signed in with the account code.
 */
public class AppInitializer {
    public static volatile AppInitializer instance;
    public boolean initialized;

    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized, so two callers racing on the first call cannot both sign in.
     */
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        String accountCode = DeviceInfoManager.getInstance().getAccountCode();
        if (Analytics.getInstance().isEnabled() && !TextUtils.isEmpty(accountCode)) {
            UmengHelper.getInstance().profileSignIn(accountCode);
        }
    }
}
