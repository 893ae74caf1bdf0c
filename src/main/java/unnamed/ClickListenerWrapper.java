package unnamed;

import android.view.View;

/**
 * Same repeat-tap guard as ActivityClickListener.
 */
public class ClickListenerWrapper extends ActivityClickListener {

    public ClickListenerWrapper(View.OnClickListener listener) {
        super(listener);
    }
}
