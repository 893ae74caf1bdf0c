/*
 * Two names for ToastUtils.show; whichever is called, the message toasts the same way.
 */
package unnamed;

/**
 * Same toast as ToastUtils, safe from any thread.
 */
public class ToastHelper {

    public static void show(String message) {
        ToastUtils.show(message);
    }

    public static void showToast(String message) {
        ToastUtils.show(message);
    }
}
