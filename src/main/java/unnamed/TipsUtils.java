/*
 * Passes the tip straight to ToastUtils.show and inherits its thread handling.
 */
package unnamed;

/**
 * Shows a short tip as a toast, safe from any thread.
 */
public class TipsUtils {

    public static void showTip(String tip) {
        ToastUtils.show(tip);
    }
}
