// Stand-in for Pangle's express (interstitial) ad (com.bytedance.sdk.openadsdk.TTNativeExpressAd).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTNativeExpressAd {
    public boolean shown;

    /**
     * Shows the ad once; it is closed again at once.
     */
    public void showInteractionExpressAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        // Nothing is drawn and no callback fires, unlike Pangle's ad dialog.
        Log.i("TTNativeExpressAd", "shown and closed");
    }
}
