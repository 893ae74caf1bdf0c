/*
 * Keeps app-wide state for one process: a lazily created singleton that wraps the default MMKV
 * store, holds several beans in fields backed by stored JSON, and pushes changed counters to
 * registered TextViews. init must run first, since mmkv is null until then. Most keys pass through
 * scopedKey, while oaid, personalized_recommendations and _select_game_skin are written under
 * their literal names. Bean getters return the cached field when it is set and otherwise decode
 * the stored JSON; bean setters write both. Gold and energy views are refreshed on the calling
 * thread, and wish coin and card count views on the main thread through AppExecutors.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.my.app.bean.GlobalInfo;
import com.my.app.bean.RegisterLogin;
import com.my.app.bean.UserInfo;
import com.my.app.bean.VideoSpeed;
import com.my.app.bean.WishBallWishCoinInfo;
import com.my.app.bean.WishCoinInfo;
import com.my.app.dto.AppCard;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppDataStore {
    /**
     * Set by init and returned by getContext; it holds whatever Context the caller passed.
     */
    public Context context;
    public MMKV mmkv;
    /**
     * Memoized by getAndroidId after the first read or generation.
     */
    public String androidId;
    /**
     * Written only by saveOaid; getOaid reads the stored value instead, so this field and the
     * stored oaid can differ.
     */
    public String oaid;
    /**
     * volatile makes the double-checked locking in getInstance hand a fully built object to other
     * threads.
     */
    public static volatile AppDataStore instance;
    /**
     * In-memory copies of the stored beans; each getter returns its field first when non-null, and
     * each setter writes both the field and the store.
     */
    public UserInfo userInfo;
    public GlobalInfo globalInfo;
    public WishCoinInfo wishCoinInfo;
    public RegisterLogin registerLogin;
    public VideoSpeed videoSpeed;
    public WishBallWishCoinInfo wishBallWishCoinInfo;
    /**
     * Registered views are held weakly, so a closed screen is not kept alive by its views.
     */
    public List<WeakReference<TextView>> goldViews = new ArrayList<>();
    /**
     * Unlike the wish coin and card count lists, the energy and gold lists are changed on whatever
     * thread calls addEnergyView, addGoldView, setEnergy or setGold.
     */
    public List<WeakReference<TextView>> energyViews = new ArrayList<>();
    public List<WeakReference<TextView>> cardNumViews = new ArrayList<>();
    public List<WeakReference<TextView>> wishCoinViews = new ArrayList<>();

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance. The instance cannot be used until init has been called.
     */
    public static AppDataStore getInstance() {
        if (instance == null) {
            synchronized (AppDataStore.class) {
                if (instance == null) {
                    instance = new AppDataStore();
                }
            }
        }
        return instance;
    }

    /**
     * Every key built here goes through PrefKeys.key, so any change to that mapping makes values
     * saved under the old keys unreachable.
     */
    public final String scopedKey(String key) {
        return PrefKeys.key(key);
    }

    // Returns the key unchanged.
    public final String rawKey(String key) {
        return key;
    }

    // Returns the value unchanged.
    public final String rawValue(String value) {
        return value;
    }

    /**
     * MMKV.initialize has to run before defaultMMKV; until this method runs, mmkv is null and
     * every accessor that touches it throws NullPointerException.
     */
    public void init(Context context) {
        this.context = context;
        MMKV.initialize(context);
        mmkv = MMKV.defaultMMKV();
    }

    /**
     * Wipes the whole default store, literal keys included, but leaves the cached fields and
     * androidId in memory, so getters keep returning the old objects until those fields are
     * replaced.
     */
    public void clear() {
        mmkv.clearAll();
    }

    public Context getContext() {
        return context;
    }

    public int getBaseValue() {
        return 0;
    }

    public boolean isFeatureEnabled() {
        return true;
    }

    public void setOaid(String oaid) {
        // The value is stored under the literal key before DeviceInfoManager is told, so a
        // listener there can already read it back through getOaid.
        mmkv.putString("oaid", oaid).apply();

        DeviceInfoManager.getInstance().notifyOaid(oaid);
    }

    /**
     * Reads the stored value, not the oaid field; returns null until setOaid has run.
     */
    public String getOaid() {
        return mmkv.getString("oaid", null);
    }


    public void setPersonalizedRecommendations(boolean personalizedRecommendations) {
        mmkv.putBoolean("personalized_recommendations", personalizedRecommendations).apply();
    }

    public boolean isPersonalizedRecommendations() {
        return mmkv.getBoolean("personalized_recommendations", false);
    }

    /**
     * Works in three tiers: the field, then the stored value, then a new id from IdGenerator that
     * is stored at once. On a first launch nothing is stored, so an id is generated and saved;
     * later launches read that same id back, so it stays fixed until the store is cleared.
     */
    public String getAndroidId() {
        if (androidId == null) {
            androidId = mmkv.getString(scopedKey("android_id"), null);
            if (androidId == null) {
                androidId = IdGenerator.getInstance().generateId();
                mmkv.putString(scopedKey("android_id"), androidId).apply();
            }
        }
        return androidId;
    }

    public void setWishBallWishCoinInfo(WishBallWishCoinInfo wishBallWishCoinInfo) {
        this.wishBallWishCoinInfo = wishBallWishCoinInfo;
        // Gson turns a null argument into the JSON text null, which decodes back to null in the
        // getter.
        mmkv.putString(scopedKey(CacheKeys.PREFIX + "wish_ball_wish_coin_info"), JsonHelper.getInstance().gson().toJson(wishBallWishCoinInfo)).apply();
    }

    public WishBallWishCoinInfo getWishBallWishCoinInfo() {
        if (wishBallWishCoinInfo != null) {
            return wishBallWishCoinInfo;
        }
        // The decoded object is not put back in the field, so each call made while the field is
        // empty decodes a new instance; getGlobalInfo works differently.
        String json = mmkv.getString(scopedKey(CacheKeys.PREFIX + "wish_ball_wish_coin_info"), null);
        if (json == null) {
            return null;
        }
        return JsonHelper.getInstance().gson().fromJson(json, WishBallWishCoinInfo.class);
    }

    public void setVideoSpeed(VideoSpeed videoSpeed) {
        this.videoSpeed = videoSpeed;
        mmkv.putString(scopedKey(CacheKeys.PREFIX + "video_speed"), JsonHelper.getInstance().gson().toJson(videoSpeed)).apply();
    }

    public VideoSpeed getVideoSpeed() {
        if (videoSpeed != null) {
            return videoSpeed;
        }
        String json = mmkv.getString(scopedKey(CacheKeys.PREFIX + "video_speed"), null);
        if (json == null) {
            return null;
        }
        return JsonHelper.getInstance().gson().fromJson(json, VideoSpeed.class);
    }

    public void setWishCoinInfo(WishCoinInfo wishCoinInfo) {
        this.wishCoinInfo = wishCoinInfo;
        mmkv.putString(scopedKey(CacheKeys.PREFIX + "wish_coin_info"), JsonHelper.getInstance().gson().toJson(wishCoinInfo)).apply();
    }

    public WishCoinInfo getWishCoinInfo() {
        if (wishCoinInfo != null) {
            return wishCoinInfo;
        }
        String json = mmkv.getString(scopedKey(CacheKeys.PREFIX + "wish_coin_info"), null);
        if (json == null) {
            return null;
        }
        return JsonHelper.getInstance().gson().fromJson(json, WishCoinInfo.class);
    }

    public void saveLogin(RegisterLogin registerLogin) {
        this.registerLogin = registerLogin;
        mmkv.putString(scopedKey("register_login"), JsonHelper.getInstance().gson().toJson(registerLogin)).apply();
    }

    public RegisterLogin getRegisterLogin() {
        if (registerLogin != null) {
            return registerLogin;
        }
        String json = mmkv.getString(scopedKey("register_login"), null);
        if (json == null) {
            return null;
        }
        return JsonHelper.getInstance().gson().fromJson(json, RegisterLogin.class);
    }

    /**
     * Unlike setOaid, this writes nothing to the store and notifies before updating the field, so
     * getOaid does not see this value.
     */
    public void saveOaid(String oaid) {
        DeviceInfoManager.getInstance().notifyOaidChanged(oaid);
        this.oaid = oaid;
    }

    public void setGlobalInfo(GlobalInfo globalInfo) {
        this.globalInfo = globalInfo;
        mmkv.putString(scopedKey("GlobalInfo"), JsonHelper.getInstance().gson().toJson(globalInfo)).apply();
    }

    public GlobalInfo getGlobalInfo() {
        if (globalInfo != null) {
            return globalInfo;
        }
        String json = mmkv.getString(scopedKey("GlobalInfo"), null);
        if (json == null) {
            return null;
        }
        // Keeping the decoded object in the field lets later calls skip decoding and return the
        // same instance.
        globalInfo = JsonHelper.getInstance().gson().fromJson(json, GlobalInfo.class);
        return globalInfo;
    }

    public void setEnergy(int energy) {
        mmkv.putInt(scopedKey("energy"), energy).apply();
        // Walks a copy so that removing cleared references inside the loop cannot break the
        // iteration. Views are updated on the calling thread, so when views are registered this
        // must be the main thread.
        for (WeakReference<TextView> energyViewRef : new ArrayList<>(energyViews)) {
            TextView energyView = energyViewRef.get();
            if (energyView == null) {
                energyViews.remove(energyViewRef);
            } else {
                energyView.setText(String.valueOf(energy));
            }
        }
    }

    public int getEnergy() {
        // Returns 0 when no energy value was ever stored.
        return mmkv.getInt(scopedKey("energy"), 0);
    }


    public void setGold(int gold) {
        mmkv.putInt(scopedKey("gold"), gold).apply();
        for (WeakReference<TextView> goldViewRef : new ArrayList<>(goldViews)) {
            TextView goldView = goldViewRef.get();
            if (goldView == null) {
                goldViews.remove(goldViewRef);
            } else {
                goldView.setText(String.valueOf(gold));
            }
        }
    }

    public int getGold() {
        return mmkv.getInt(scopedKey("gold"), 0);
    }

    public int getDefaultCardLimit() {
        return 20;
    }

    public UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        String json = mmkv.getString(scopedKey("UserInfo"), null);
        if (json == null) {
            return null;
        }
        // Not cached in the field, unlike getGlobalInfo; each call made while the field is empty
        // returns a newly decoded object.
        return JsonHelper.getInstance().gson().fromJson(json, UserInfo.class);
    }

    /**
     * A null argument is ignored, so the previous user info stays cached and stored. The view
     * refresh runs on the main thread after the value is stored.
     */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        this.userInfo = userInfo;
        mmkv.putString(scopedKey("UserInfo"), JsonHelper.getInstance().gson().toJson(userInfo)).apply();

        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Walks the live list by index; additions also run on the main thread, so the list
                // cannot change mid-loop. Cleared references are skipped but stay in the list.
                for (int i = 0; i < wishCoinViews.size(); i++) {
                    TextView wishCoinView = wishCoinViews.get(i).get();
                    if (wishCoinView != null) {
                        // wishCoin may be null; setting it to 0 first makes the view show 0
                        // instead of the text null. The text is read from the argument, which is
                        // the same object as the field unless a later setUserInfo replaced the
                        // field before this runnable ran.
                        if (AppDataStore.this.userInfo.wishCoin == null) {
                            AppDataStore.this.userInfo.wishCoin = 0;
                        }
                        wishCoinView.setText(String.valueOf(userInfo.wishCoin));
                    }
                }
                for (int i = 0; i < cardNumViews.size(); i++) {
                    TextView cardNumView = cardNumViews.get(i).get();
                    if (cardNumView != null) {
                        cardNumView.setText(String.valueOf(userInfo.cardNum));
                    }
                }
            }
        });
    }


    /**
     * Wish coin and card count views are added on the main thread, the same path setUserInfo
     * uses to walk those lists. Energy and gold views are added directly. Null views are ignored.
     */
    public void addWishCoinView(TextView wishCoinText) {
        if (wishCoinText != null) {
            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    wishCoinViews.add(new WeakReference<>(wishCoinText));
                }
            });
        }
    }

    public void addEnergyView(TextView energyText) {
        if (energyText != null) {
            // Added on the calling thread with no duplicate check, so a view added twice is
            // updated twice.
            energyViews.add(new WeakReference<>(energyText));
        }
    }


    public void addGoldView(TextView goldText) {
        if (goldText != null) {
            goldViews.add(new WeakReference<>(goldText));
        }
    }

    public void addCardNumView(TextView cardNumText) {
        if (cardNumText != null) {
            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cardNumViews.add(new WeakReference<>(cardNumText));
                }
            });
        }
    }

    public boolean isStoreReview() {
        // Falls back to AppConfig.DEFAULT_STORE_REVIEW when nothing is stored.
        return mmkv.getBoolean(scopedKey("store_review"), AppConfig.DEFAULT_STORE_REVIEW);
    }

    public void setStoreReview(boolean storeReview) {
        mmkv.putBoolean(scopedKey("store_review"), storeReview).apply();
    }

    public void setReleaseAdUnitIds(AdType adType, List<String> ids) {
        // The type name is appended with no separator, forming keys that are release_ad_unitids
        // directly followed by the name.
        mmkv.putString(scopedKey("release_ad_unitids" + adType.getName()), JsonHelper.getInstance().gson().toJson(ids)).apply();
    }

    /**
     * Returns a new mutable list each time. It is empty when nothing is stored, when the JSON
     * decodes to null, or when decoding throws, in which case the stack trace is printed.
     */
    public List<String> getReleaseAdUnitIds(AdType adType) {
        List<String> ids = new ArrayList<>();
        String json = mmkv.getString(scopedKey("release_ad_unitids" + adType.getName()), null);
        if (json == null) {
            return ids;
        }
        try {
            List<String> list = JsonHelper.getInstance().gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (list != null) {
                ids.addAll(list);
            }
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return ids;
        }
    }

    public void setReviewAdUnitIds(AdType adType, List<String> ids) {
        mmkv.putString(scopedKey("review_ad_unitids" + adType.getName()), JsonHelper.getInstance().gson().toJson(ids)).apply();
    }

    /**
     * Follows the same fallback rules as getReleaseAdUnitIds, reading from the review key family.
     */
    public List<String> getReviewAdUnitIds(AdType adType) {
        List<String> ids = new ArrayList<>();
        String json = mmkv.getString(scopedKey("review_ad_unitids" + adType.getName()), null);
        if (json == null) {
            return ids;
        }
        try {
            List<String> list = JsonHelper.getInstance().gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (list != null) {
                ids.addAll(list);
            }
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return ids;
        }
    }

    public void setUserAgreementAccepted(boolean accepted) {
        mmkv.putBoolean(scopedKey("user_agreement"), accepted).apply();
    }

    public boolean isUserAgreementAccepted() {
        return mmkv.getBoolean(scopedKey("user_agreement"), false);
    }

    public void incrementPageEnterTimes(String pageName) {
        // Reads the current count, which is 0 when absent, and writes it plus one; a first call
        // for a page stores 1 and a third call stores 3.
        mmkv.putInt(scopedKey("page_name_enter_times_" + pageName), getPageEnterTimes(pageName) + 1).apply();
    }

    public int getPageEnterTimes(String pageName) {
        return mmkv.getInt(scopedKey("page_name_enter_times_" + pageName), 0);
    }

    public void setLatestSelectTab(int tab) {
        mmkv.putInt(scopedKey("latest_select_tab"), tab).apply();
    }

    public int getLatestSelectTab() {
        return mmkv.getInt(scopedKey("latest_select_tab"), 0);
    }

    public void setAdEnabled(AdType adType, boolean enabled) {
        // The name is lowercased here and in isAdEnabled, so both must keep doing so or the flag
        // is looked up under a different key.
        mmkv.putBoolean(scopedKey("ad_enabled_" + adType.getName().toLowerCase()), enabled).apply();
    }

    public boolean isAdEnabled(AdType adType) {
        return mmkv.getBoolean(scopedKey("ad_enabled_" + adType.getName().toLowerCase()), false);
    }

    public void setAdShowIntervals(AdType adType, int time) {
        mmkv.putInt(scopedKey("ad_show_intervals" + adType.getName()), time).apply();
    }

    public int getAdShowIntervals(AdType adType) {
        return mmkv.getInt(scopedKey("ad_show_intervals" + adType.getName()), 0);
    }

    public void setAdLatestShowTimeMillis(AdType adType, long time) {
        mmkv.putLong(scopedKey("ad_latest_show_time_millis_" + adType.getName()), time).apply();
    }

    public long getAdLatestShowTimeMillis(AdType adType) {
        return mmkv.getLong(scopedKey("ad_latest_show_time_millis_" + adType.getName()), 0);
    }

    public void setBackEnabled(String pageName, boolean enabled) {
        mmkv.putBoolean(scopedKey("enabled_back_" + pageName), enabled).apply();
    }

    public boolean isBackEnabled(String pageName) {
        return mmkv.getBoolean(scopedKey("enabled_back_" + pageName), false);
    }

    public List<String> getMarketStores() {
        List<String> stores = new ArrayList<>();
        String json = mmkv.getString(scopedKey("market_stores"), null);
        if (json == null) {
            return stores;
        }
        // Unlike the ad unit lists, decoding errors here are not caught and reach the caller.
        List<String> list = JsonHelper.getInstance().gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        stores.addAll(list);
        return stores;
    }

    public void setMarketStores(List<String> stores) {
        mmkv.putString(scopedKey("market_stores"), JsonHelper.getInstance().gson().toJson(stores)).apply();
    }

    public void setMarketEnabled(boolean enabled) {
        mmkv.putBoolean(scopedKey("enabled_market"), enabled).apply();
    }

    public boolean isMarketEnabled() {
        return mmkv.getBoolean(scopedKey("enabled_market"), false);
    }

    public void setWechatLoginEnabled(boolean enabled) {
        mmkv.putBoolean(scopedKey("enabled_wechat_login"), enabled).apply();
    }

    public boolean isWechatLoginEnabled() {
        return mmkv.getBoolean(scopedKey("enabled_wechat_login"), false);
    }

    public void setControl(Boolean enabled) {
        // The Boolean argument is unboxed, so passing null throws NullPointerException.
        mmkv.putBoolean(scopedKey("control"), enabled).apply();
    }

    public boolean isControlEnabled() {
        return mmkv.getBoolean(scopedKey("control"), false);
    }

    public void setSigninEnabled(boolean enabled) {
        mmkv.putBoolean(scopedKey("enabled_signin"), enabled).apply();
    }

    public boolean isSigninEnabled() {
        return mmkv.getBoolean(scopedKey("enabled_signin"), false);
    }

    public void setShowOrder(boolean showOrder) {
        mmkv.putBoolean(scopedKey("ShowOrder"), showOrder).apply();
    }

    public boolean isShowOrder() {
        // Defaults to true when nothing is stored.
        return mmkv.getBoolean(scopedKey("ShowOrder"), true);
    }

    public void setMarketShowCardTimes(int times) {
        mmkv.putInt(scopedKey("market_show_card_times"), times).apply();
    }

    public int getMarketShowCardTimes() {
        // Defaults to 3 when nothing is stored.
        return mmkv.getInt(scopedKey("market_show_card_times"), 3);
    }

    public void setAdPreloadingIntervals(AdType adType, int time) {
        mmkv.putInt(scopedKey("ad_preloading_intervals_" + adType.getName()), time).apply();
    }

    public int getAdPreloadingIntervals(AdType adType) {
        return mmkv.getInt(scopedKey("ad_preloading_intervals_" + adType.getName()), 0);
    }

    public void setAdPreloadingEnabled(AdType adType, boolean enabled) {
        mmkv.putBoolean(scopedKey("ad_preloading_enabled" + adType.getName().toLowerCase()), enabled).apply();
    }

    public boolean isAdPreloadingEnabled(AdType adType) {
        return mmkv.getBoolean(scopedKey("ad_preloading_enabled" + adType.getName().toLowerCase()), false);
    }

    public void setLotteryFragmentSelectTab(int tab) {
        mmkv.putInt(scopedKey("lottery_fragment_latest_select_tab"), tab).apply();
    }

    public int getLotteryFragmentSelectTab() {
        return mmkv.getInt(scopedKey("lottery_fragment_latest_select_tab"), 0);
    }

    /**
     * Writes true, so isShowHowToPlayDialog returns false before this has run and true after it
     * has run once.
     */
    public void markHowToPlayDialogShown() {
        mmkv.putBoolean(scopedKey("ShowHowToPlayDialog"), true).apply();
    }

    public boolean isShowHowToPlayDialog() {
        return mmkv.getBoolean(scopedKey("ShowHowToPlayDialog"), false);
    }

    public void setAutoOpenRuleDialog(String fragmentName, boolean enabled) {
        mmkv.putBoolean(scopedKey("auto_open_rule_dialog_" + fragmentName), enabled).apply();
    }

    public boolean isAutoOpenRuleDialog(String fragmentName) {
        // Defaults to true, so a fragment with no stored choice opens its rule dialog.
        return mmkv.getBoolean(scopedKey("auto_open_rule_dialog_" + fragmentName), true);
    }

    public void setMusicEnabled(boolean enabled) {
        mmkv.putBoolean(scopedKey("music"), enabled).apply();
    }

    public boolean isMusicEnabled() {
        return mmkv.getBoolean(scopedKey("music"), true);
    }

    public void saveSelectGameSkin(AppCard skin) {
        // Stored under the literal key without scopedKey.
        mmkv.putString("_select_game_skin", JsonHelper.getInstance().gson().toJson(skin)).apply();
    }

    public AppCard getSelectGameSkin() {
        String json = mmkv.getString("_select_game_skin", null);
        if (json == null) {
            return null;
        }
        return JsonHelper.getInstance().gson().fromJson(json, AppCard.class);
    }
}
