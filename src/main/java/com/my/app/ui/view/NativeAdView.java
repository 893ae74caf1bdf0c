/*
 * Hosts one native ad and loads it on creation only when enough time has passed since the last
 * native ad was shown. It stays hidden until an ad view is actually placed in its container.
 * loadAd fetches a NativeAd from AdManager and, if it is ready and available, attaches its render
 * view, records the show time in AppDataStore and makes this view visible. That stored time is
 * read by every NativeAdView, so one shown ad delays the next.
 */
package com.my.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.msdk.api.UIUtils;
import com.my.app.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.AppDataStore;
import unnamed.Logger;
import unnamed.NativeAd;
import unnamed.NativeAdListener;
import unnamed.ScreenUtils;

public class NativeAdView extends RelativeLayout {
    public static final String TAG = "NativeAdView";
    public Context context;
    public RelativeLayout adContainer;
    public ImageView closeView;
    public LottieAnimationView lottieView;
    public NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
        initView(context, null);
    }
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    public final void initView(Context context, AttributeSet attrs) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_native_ad, this);
        adContainer = view.findViewById(R.id.rl_native_ad);
        closeView = view.findViewById(R.id.iv_native_ad_close);
        lottieView = view.findViewById(R.id.lav_native_ad);
        if (attrs != null){
            context.obtainStyledAttributes(attrs, R.styleable.NativeAdView).recycle();
        }

        //间隔时长是否满足
        int adShowIntervals = AppDataStore.getInstance().getAdShowIntervals(AdType.NATIVE);
        long adLatestShowTimeMillis = AppDataStore.getInstance().getAdLatestShowTimeMillis(AdType.NATIVE);
        // Elapsed milliseconds are compared against the stored interval. With the last show 10,000
        // ms ago and an interval of 30,000, the view is hidden and nothing loads.
        long time = System.currentTimeMillis() - adLatestShowTimeMillis;
        Logger.d(TAG, "time:" + time + " adShowIntervals:" + adShowIntervals);
        if (time > adShowIntervals)
            loadAd("native");
        else {
            setVisibility(View.GONE);
            Logger.d(TAG, "未到间隔时间");
        }

        // Closing only hides this view; the render view stays in the container.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }
    public RelativeLayout getRelativeLayoutAd() {
        return adContainer;
    }

    public void loadAd(String fromScene) {
        // Posting defers the load to a later pass on the UI thread, after the constructor has
        // returned.
        getRelativeLayoutAd().post(new Runnable() {
            @Override
            public void run() {
                // The ad is requested as wide as the screen minus a 20 dp margin: if dp2px yields
                // 60 px, a 1080 px screen gives 1020. Height 0 is passed, and the real height is
                // taken later from the rendered view.
                int width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 20);
                int height = 0;
                Logger.d(TAG, "load width:" + width + " height:" + height);
                // Hidden until an ad is attached, so a failed or unready load leaves no empty box.
                setVisibility(View.GONE);
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onShow() {
                        Map<String,Object> map = new HashMap<>();
                        map.put("target", "native");
                        nativeAd.setExtra(map);
                    }

                    @Override
                    public void onRendered(View view, float v, float v1) {
                    }

                    @Override
                    public void onSelected() {
                        Logger.d(TAG,"onSelected");
                        setVisibility(View.GONE);
                    }
                };

                nativeAd = AdManager.getInstance().loadNativeAd(context, AdConfig.getInstance().getAdId(AdType.NATIVE,fromScene), width, height, nativeAdListener);
                setVisibility(View.GONE);
                if (nativeAd != null) {
                    Logger.d(TAG,"nativeAd not null");
                    if (nativeAd.isReady()) {
                        Logger.d(TAG,"nativeAd isReady");

                        Map<String,Object> map = new HashMap<>();
                        map.put("target", "native");
                        nativeAd.setExtra(map);
                        nativeAd.setListener(nativeAdListener);
                        View renderView = nativeAd.getRenderView();
                        if (renderView != null && nativeAd.isAvailable()) {
                            // Adding a view that still has a parent makes addView throw
                            // IllegalStateException, so the render view is detached first.
                            // removeAllViews clears any ad from an earlier load.
                            UIUtils.removeFromParent(renderView);
                            adContainer.removeAllViews();
                            RelativeLayout.LayoutParams nativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            nativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            adContainer.addView(renderView, nativeParams);
                            // The show time is recorded only here, after the render view is in the
                            // container, so failed or unready loads do not restart the interval.
                            AppDataStore.getInstance().setAdLatestShowTimeMillis(AdType.NATIVE,System.currentTimeMillis());
                            setVisibility(View.VISIBLE);

                            // match the container and animation heights to the rendered ad
                            renderView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The render view's height is known only after layout, hence
                                    // the second post. The container takes that height and the
                                    // animation 12 dp more: a 300 px ad with 12 dp at 36 px gives
                                    // a 336 px animation.
                                    int height = renderView.getHeight();
                                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                                    layoutParams.height = height;
                                    adContainer.setLayoutParams(layoutParams);

                                    ViewGroup.LayoutParams layoutParams2 = lottieView.getLayoutParams();
                                    layoutParams2.height = height + UIUtils.dip2px(context,12);
                                    lottieView.setLayoutParams(layoutParams2);
                                }
                            });
                        } else {
                            Logger.d(TAG,"getRenderView not Available");
                        }
                    } else {
                        Logger.d(TAG,"nativeAd !isReady");
                    }
                } else {
                    Logger.d(TAG,"nativeAd null");
                }
            }
        });
    }
}
