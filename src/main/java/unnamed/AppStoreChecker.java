/*
 * Builds one ACTION_VIEW intent on the market scheme. It either asks the package manager whether
 * any activity resolves that intent, or starts it and shows a toast when none is found. The
 * new-task flag lets a non-activity context, such as the application, start it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * This app's page in the device's app store ("market://details?id=<package>").
 */
public class AppStoreChecker {

    public static Intent storeIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Whether an installed app store can open the page.
     */
    public static boolean existsAppStore(Context context) {
        return !context.getPackageManager().queryIntentActivities(storeIntent(context), 0).isEmpty();
    }

    public static void openAppStore(Context context) {
        try {
            context.startActivity(storeIntent(context));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("未找到应用市场");
        }
    }
}
