/*
 * Short toasts on the main thread, whatever thread calls; showShort and showToast are aliases.
 */
package unnamed;

import android.os.Looper;
import android.widget.Toast;

import com.my.app.MainApplication;

/**
 * Short toasts with the application context. Callable from any thread: off the main thread the
 * toast is posted to it.
 */
public class ToastUtils {

    public static void show(final String message) {
        // Comparing loopers tells whether this is the main thread, where the toast can be made at
        // once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MainApplication.getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            // From other threads, the toast appears only when the main thread runs this task.
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showShort(String message) {
        show(message);
    }

    public static void showToast(String message) {
        show(message);
    }
}
