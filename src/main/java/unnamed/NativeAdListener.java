/*
 * Has no default methods, so each implementer must handle all three events, even if only with an
 * empty body.
 */
package unnamed;

import android.view.View;

/**
 * Events of a native ad: shown on screen, its view rendered at the given size, and the user's
 * dislike/close choice.
 */
public interface NativeAdListener {
    void onShow();

    void onRendered(View view, float width, float height);

    void onSelected();
}
