/*
 * Delegating click listener: it holds the wrapped listener and passes each click straight through,
 * with no behaviour of its own. The wrapped listener must not be null, or the first tap throws.
 */
package unnamed;

import android.view.View;

/**
 * Wraps a click listener and forwards the tapped view to it unchanged, so the id checks in the
 * wrapped listener still see the view that was tapped.
 */
public class ActivityClickListener implements View.OnClickListener {
    public final View.OnClickListener listener;

    public ActivityClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
}
