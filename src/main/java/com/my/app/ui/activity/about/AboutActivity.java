/*
 * Runs the About screen: it shows the app version and logo, opens the user agreement and privacy
 * policy pages, and keeps two toggles, music and personalized recommendations, in sync with
 * AppDataStore. Clicks arrive in onClick, which dispatches on view id and persists toggle changes.
 * For several targets it also sends a button_click event to Analytics when that is enabled.
 * onCreate reads versionText and settingSwitch right after super.onCreate, so initView must have
 * bound the views by then. onCreate also uses the stored page-entry count to decide whether to
 * load and show an interstitial ad, and onResume refreshes both toggles from storage.
 */
package com.my.app.ui.activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdManager;
import unnamed.AdConfig;
import unnamed.SoundManager;
import unnamed.ImageLoader;
import unnamed.AppDataStore;
import unnamed.ActivityClickListener;
import unnamed.AdType;
import unnamed.ChannelHelper;
import unnamed.VersionHelper;
import unnamed.ToastUtils;
import unnamed.Analytics;
import unnamed.InterstitialAdHolder;
import unnamed.AdLoadListener;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "AboutActivity";

    public ImageView backButton;
    public TextView versionText;
    public TextView privacyPolicyText;
    public TextView userAgreementText;
    public ImageView settingSwitch;
    public ImageView logoImage;

    /**
     * Set in onCreate only on visits that qualify for an ad; otherwise it stays null.
     */
    public InterstitialAdHolder interstitialAd2;

    public int clickCount = 0;

    @Override
    public void initStatusBar() {
        StatusBarUtils.apply(this);
    }

    public ImageView userAgreementButton;
    public ImageView privacyPolicyButton;
    public ImageView pushSwitch;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.back_button);
        versionText = (TextView) findViewById(R.id.version_text);
        userAgreementText = (TextView) findViewById(R.id.user_agreement_text);
        privacyPolicyText = (TextView) findViewById(R.id.privacy_policy_text);
        settingSwitch = (ImageView) findViewById(R.id.setting_switch);
        logoImage = (ImageView) findViewById(R.id.logo_image);
        // These five views are wrapped in ActivityClickListener, while the three image buttons
        // below register this directly; onClick handles the ids of both groups.
        backButton.setOnClickListener(new ActivityClickListener(this));
        userAgreementText.setOnClickListener(new ActivityClickListener(this));
        privacyPolicyText.setOnClickListener(new ActivityClickListener(this));
        settingSwitch.setOnClickListener(new ActivityClickListener(this));
        logoImage.setOnClickListener(new ActivityClickListener(this));

        ImageLoader.load(logoImage, R.mipmap.about_logo);

        userAgreementButton = (ImageView) findViewById(R.id.user_agreement_button);
        privacyPolicyButton = (ImageView) findViewById(R.id.privacy_policy_button);

        // Bound to music_switch; onClick and onResume use this field for the music setting, not
        // for push.
        pushSwitch = (ImageView) findViewById(R.id.music_switch);
        userAgreementButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        pushSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text links and the image buttons for the agreement and the policy open the same
        // pages by name, but the image buttons send no analytics event.
        if (v.getId() == R.id.user_agreement_button) {
            ActivityManager.startPageByName(this, "用户协议");
        } else if (v.getId() == R.id.privacy_policy_button) {
            ActivityManager.startPageByName(this, "隐私政策");
        } else if (v.getId() == R.id.music_switch) {
            // The new state is the inverse of the current selection, and it is stored before
            // SoundManager is asked to update the music state.
            boolean isOpen = pushSwitch.isSelected();
            pushSwitch.setSelected(!isOpen);
            boolean musicEnabled = !isOpen;
            AppDataStore.getInstance().setMusicEnabled(musicEnabled);
            SoundManager.getInstance().updateMusicState();
        } else if (v.getId() == R.id.back_button) {
            // Each tracked click builds the same three properties, category, page_name and
            // button_name, and sends nothing when Analytics is disabled; navigation or finishing
            // happens either way.
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", AboutActivity.class.getCanonicalName());
                properties.put("button_name", "返回");
                Analytics.getInstance().track(properties);
            }
            finish();
        } else if (v.getId() == R.id.privacy_policy_text) {
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", AboutActivity.class.getCanonicalName());
                properties.put("button_name", "隐私政策");
                Analytics.getInstance().track(properties);
            }
            ActivityManager.startPageByName(this, "隐私政策");
        } else if (v.getId() == R.id.user_agreement_text) {
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", AboutActivity.class.getCanonicalName());
                properties.put("button_name", "用户协议");
                Analytics.getInstance().track(properties);
            }
            ActivityManager.startPageByName(this, "用户协议");
        } else if (v.getId() == R.id.setting_switch) {
            // The view is flipped first, and the stored preference is then read from its new
            // selected state: a selected switch becomes unselected, and false is saved.
            boolean selected = settingSwitch.isSelected();
            settingSwitch.setSelected(!selected);
            AppDataStore.getInstance().setPersonalizedRecommendations(settingSwitch.isSelected());
        } else if (v.getId() == R.id.logo_image) {
            // The logo only records an analytics event; it opens nothing.
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", AboutActivity.class.getCanonicalName());
                properties.put("button_name", "关于页面ICON");
                Analytics.getInstance().track(properties);
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String versionInfo = VersionHelper.getInstance().getVersionText();
        versionText.setText(versionInfo);
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the version text shows the channel as a toast, and it also tracks the
                // tap when analytics is enabled.
                ToastUtils.show(ChannelHelper.getChannel());
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("page_name", AboutActivity.class.getCanonicalName());
                    properties.put("button_name", "关于页面版本号");
                    Analytics.getInstance().track(properties);
                }
            }
        });
        boolean personalizedRecommendations = AppDataStore.getInstance().isPersonalizedRecommendations();
        // The music toggle is not set here; onResume, which runs after onCreate, sets both
        // toggles.
        settingSwitch.setSelected(personalizedRecommendations);

        // Show an interstitial ad on every second visit to this page
        int count = AppDataStore.getInstance().getPageEnterTimes(AboutActivity.class.getCanonicalName());
        // Both operands are plain booleans, so the non-short-circuit & gives the same result as
        // &&: counts 2 and 4 show an ad, while counts 0, 1 and 3 do not.
        if (count > 0 & count % 2 == 0) {
            // Whether the ad loads fresh or comes from the cache, the listener shows it on this
            // activity.
            final AdLoadListener ad = new AdLoadListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd2.show(AboutActivity.this);
                }

                @Override
                public void onAdCached() {
                    interstitialAd2.show(AboutActivity.this);
                }
            };
            interstitialAd2 = AdManager.getInstance().loadInterstitial(this, AdConfig.getInstance().getAdPlacement(AdType.INTERSTITIALFULL, "关于"), ad);
            // The null check guards the returned holder; a holder that is already ready is shown
            // at once instead of waiting for a callback.
            if (interstitialAd2 != null && interstitialAd2.isReady()) {
                interstitialAd2.show(AboutActivity.this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both settings are read again on each resume, so the toggles match AppDataStore whenever
        // the user comes back to this screen.
        pushSwitch.setSelected(AppDataStore.getInstance().isMusicEnabled());
        settingSwitch.setSelected(AppDataStore.getInstance().isPersonalizedRecommendations());
    }
}
