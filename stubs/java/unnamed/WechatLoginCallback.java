// Stand-in for the WeChat sign-in result callback (WeChat OpenSDK sign-in, not available here).
package unnamed;

public interface WechatLoginCallback {
    void onSuccess(String code);

    void onError(ApiError error);
}
