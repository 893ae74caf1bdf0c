// Stand-in for the ad network's native (express) ad: see NetworkAd. A loaded ad renders a plain
// labelled view; the listener hears onRendered then, and onShow once the view is on screen.
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class NativeAd extends NetworkAd {
    public final Context context;
    public final int width;
    public final int height;
    public NativeAdListener listener;
    public Map<String, Object> extras = new HashMap<>();
    public View renderView;

    public NativeAd(Context context, String unitId, int width, int height) {
        super(AdType.NATIVE, unitId);
        this.context = context.getApplicationContext();
        this.width = width;
        this.height = height;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void setExtra(Map<String, Object> extras) {
        this.extras.putAll(extras);
    }

    @Override
    public void onLoaded() {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#333333"));
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (markShown() && listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        renderView = view;
        if (listener != null) {
            listener.onRendered(view, width, height);
        }
    }

    @Override
    public void onLoadFailed() {
        Logger.d(TAG, "native load failed");
    }

    public View getRenderView() {
        return renderView;
    }

    /**
     * A rendered ad not yet put on screen.
     */
    public boolean isAvailable() {
        return renderView != null && isReady();
    }
}
