// Stand-in for GroMore's custom-adapter base (com.bytedance.msdk.api.v2.ad.custom.base): keeps,
// in order, what an adapter reports to the mediation, and the bidding type the mediation set.
package com.bytedance.msdk.api.v2.ad.custom.base;

import android.util.Log;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GMCustomBaseAdapter {
    public static final String TAG = "GMCustomAdapter";
    /**
     * 1 = client bidding; 0 = a fixed-price unit.
     */
    public int biddingType = 0;
    public final List<String> reports = new ArrayList<>();

    public int getBiddingType() {
        return biddingType;
    }

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        report("bidResult:" + win);
    }

    public final void callLoadSuccess() {
        report("loadSuccess");
    }

    public final void callLoadSuccess(double ecpm) {
        report("loadSuccess:" + ecpm);
    }

    public final void callLoadFail(GMCustomAdError error) {
        report("loadFail:" + error);
    }

    public final void report(String event) {
        Log.i(TAG, getClass().getSimpleName() + " " + event);
        reports.add(event);
    }
}
