// Stand-in for WeChat sign-in and share (WeChat OpenSDK and the WeChat app, not available here).
// Sign-in answers on the main looper, after the call has returned, with an authorisation code for
// this device; a share reports back with a toast without leaving the app.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

public class WechatLoginHelper {
    public static final String TAG = "WechatLoginHelper";

    public static void login(Context context, WechatLoginCallback callback) {
        final String code = "wx_" + AppDataStore.getInstance().getAndroidId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "authorised, code:" + code);
                callback.onSuccess(code);
            }
        });
    }

    public static void shareImage(Context context, File image) {
        boolean shared = image != null && image.exists();
        Logger.d(TAG, "share " + image + " shared:" + shared);
        Toast.makeText(context, shared ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
    }
}
