/*
 * Eager singleton built at class load; getUserInfo returns ApiClient's result unchanged and caches
 * nothing.
 */
package unnamed;

import com.my.app.bean.UserInfo;

/**
 * The user-info request under the name the coin screen uses; UserClient is the same object.
 */
public class UserApi {
    public static final UserApi instance = new UserApi();

    public static UserApi getInstance() {
        return instance;
    }

    public ApiResult<UserInfo> getUserInfo() {
        return ApiClient.getInstance().getUserInfo();
    }
}
