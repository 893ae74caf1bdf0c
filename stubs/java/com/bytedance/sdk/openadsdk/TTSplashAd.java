// Stand-in for Pangle's splash ad (com.bytedance.sdk.openadsdk.TTSplashAd): its view is a plain
// labelled placeholder.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {
    public final Context context;

    public TTSplashAd(Context context) {
        this.context = context;
    }

    /**
     * Builds a new text view on every call, not Pangle's rendered ad.
     */
    public View getSplashView() {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#333333"));
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
        return view;
    }
}
