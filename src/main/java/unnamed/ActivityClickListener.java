package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Wraps a click listener and forwards the tapped view to it unchanged, dropping repeat taps that
 * come within 500 ms of the last forwarded one, so a double tap opens a page or dialog once.
 */
public class ActivityClickListener implements View.OnClickListener {
    public static final long MIN_INTERVAL_MS = 500;

    public final View.OnClickListener listener;
    public long lastClickTime;

    public ActivityClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        listener.onClick(v);
    }
}
