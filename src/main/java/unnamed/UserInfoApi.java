/*
 * Eager singleton whose fetchUserInfo makes the same ApiClient.getUserInfo call as UserApi and
 * returns its result unchanged.
 */
package unnamed;

import com.my.app.bean.UserInfo;

/**
 * The user-info request under the name the "my" tab uses; UserRepository is the same object.
 */
public class UserInfoApi {
    public static final UserInfoApi instance = new UserInfoApi();

    public static UserInfoApi getInstance() {
        return instance;
    }

    public ApiResult<UserInfo> fetchUserInfo() {
        return ApiClient.getInstance().getUserInfo();
    }
}
