/*
 * Adds nothing of its own; the constructor only hands the listener to ActivityClickListener.
 */
package unnamed;

import android.view.View;

/**
 * Forwards taps to the wrapped listener, as ActivityClickListener does.
 */
public class ClickListenerWrapper extends ActivityClickListener {

    public ClickListenerWrapper(View.OnClickListener listener) {
        super(listener);
    }
}
