/*
 * Tries the system ANDROID_ID first and only falls back to randomness when it is null or empty.
 * The shared instance is created lazily behind a double-checked lock.
 */
package unnamed;

import android.provider.Settings;
import android.text.TextUtils;

import com.my.app.MainApplication;

import java.util.UUID;

/**
 * Makes the device id: the system ANDROID_ID, or a random UUID where the system has none.
 * AppDataStore stores the result, so it is made once per install.
 */
public class IdGenerator {
    public static volatile IdGenerator instance;

    public static IdGenerator getInstance() {
        if (instance == null) {
            synchronized (IdGenerator.class) {
                if (instance == null) {
                    instance = new IdGenerator();
                }
            }
        }
        return instance;
    }

    public String generateId() {
        String id = Settings.Secure.getString(MainApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            // Removing the dashes leaves 32 hex characters. Each call in this branch yields a new
            // value, so only the stored copy stays stable.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }
}
