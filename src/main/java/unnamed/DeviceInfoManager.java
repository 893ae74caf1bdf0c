/*
 * Keeps install facts in the device_info SharedPreferences and mirrors them in fields of one
 * shared instance, so getters never touch storage. Setters update the field and the file together;
 * the OAID lives only in memory, and refresh leaves it alone.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.app.MainApplication;

/**
 * What the app knows about this install: when it was first opened (a new user is one within
 * NEW_USER_PERIOD_MS of that), whether the new-user reward popup has been handled, the signed-in
 * account code and the OAID.
 */
public class DeviceInfoManager {
    public static final long NEW_USER_PERIOD_MS = 24L * 60 * 60 * 1000;
    public static volatile DeviceInfoManager instance;

    public long firstLaunchTime;
    public boolean newUserRewardShown;
    public String accountCode;
    public String oaid;

    public static DeviceInfoManager getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoManager.class) {
                if (instance == null) {
                    instance = new DeviceInfoManager();
                }
            }
        }
        return instance;
    }

    public DeviceInfoManager() {
        SharedPreferences preferences = preferences();
        // Only the first construction after install writes the time; later starts keep it, so the
        // new-user window is measured from the first launch.
        if (!preferences.contains("first_launch_time")) {
            preferences.edit().putLong("first_launch_time", System.currentTimeMillis()).apply();
        }
        refresh();
    }

    public SharedPreferences preferences() {
        return MainApplication.getContext().getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    /**
     * Reloads the stored values.
     */
    public void refresh() {
        SharedPreferences preferences = preferences();
        // The constructor writes this key first, and apply() updates the in-memory values at once,
        // so the stored time is read even before it reaches disk.
        firstLaunchTime = preferences.getLong("first_launch_time", System.currentTimeMillis());
        newUserRewardShown = preferences.getBoolean("new_user_reward_shown", false);
        accountCode = preferences.getString("account_code", null);
    }

    public boolean isNewUser() {
        // Example: 23 h after the first launch the difference is below 86,400,000 ms and the user
        // counts as new; at 25 h they no longer do.
        return System.currentTimeMillis() - firstLaunchTime < NEW_USER_PERIOD_MS;
    }

    public boolean isNewUserRewardShown() {
        return newUserRewardShown;
    }

    public void markNewUserRewardShown() {
        newUserRewardShown = true;
        preferences().edit().putBoolean("new_user_reward_shown", true).apply();
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
        // Passing null removes the stored code, so it reads back as null.
        preferences().edit().putString("account_code", accountCode).apply();
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void notifyOaid(String oaid) {
        this.oaid = oaid;
    }

    public void notifyOaidChanged(String oaid) {
        this.oaid = oaid;
    }
}
