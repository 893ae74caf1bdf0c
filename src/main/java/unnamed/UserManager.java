/*
 * Eager singleton that reads the user from AppDataStore on each call and keeps no copy, so a newer
 * stored value shows at once.
 */
package unnamed;

import com.my.app.bean.UserInfo;

/**
 * The signed-in user as last fetched from the server and kept by AppDataStore.
 */
public class UserManager {
    public static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    public UserInfo getUserInfo() {
        return AppDataStore.getInstance().getUserInfo();
    }
}
