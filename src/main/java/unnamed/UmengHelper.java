/*
 * Wraps the Umeng SDK for the app: pre-initialization and initialization, privacy grant, profile
 * sign-in and sign-out, custom events, remote configuration and install or deep-link handling. One
 * lazily created instance is reached through getInstance, and its context field is written by the
 * two link entry points and read later by the link listener. Remote settings flow from initUmeng's
 * listener, where a finished fetch is activated and activation runs applyRemoteConfig, which
 * parses a JSON value and writes each recognised setting to AppDataStore. Link results reach
 * linkListener, which calls bindFriend on a background thread when an accountCode is present.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.app.MainApplication;
import com.my.app.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UmengHelper {
    public static final String TAG = "UmengSdk";
     /**
      * Declared volatile so the double-checked locking in getInstance never lets another thread
      * see a reference to an object still under construction.
      */
     public  static  volatile UmengHelper instance;
     /**
      * Null until handleLinkIntent or getInstallParams runs; onInstall reads it when it re-enters
      * link handling, so one of those two calls must come first.
      */
     public  Context context;
     /**
      * Checks once without the lock for speed and again inside it, so two threads racing on first
      * use still create only one instance.
      */
     public static UmengHelper getInstance() {
         if(instance == null){
            synchronized (UmengHelper.class){
                if(instance == null){
                    instance = new UmengHelper();
                }
            }
         }
         return instance;
    }



    public void onStart(Context activity) {
    }


    public void profileSignOff() {
        MobclickAgent.onProfileSignOff();

    }


    /**
     * The context is stored before the SDK call so a later onInstall re-entry has one to use; the
     * intent's data URI is handed to the SDK, and results come back through linkListener's onLink
     * or onError.
     */
    public void handleLinkIntent(Context context, Intent intent) {
        this.context = context;
        Logger.i("UmengSdk", "handleUMLinkURI" );
        MobclickLink.handleUMLinkURI(context, intent.getData(),  linkListener);
    }



    public void profileSignInWithProvider(String provider, String userId) {
        MobclickAgent.onProfileSignIn(provider, userId);
    }


    /**
     * Asks the SDK for the parameters recorded at install time; they arrive in
     * linkListener.onInstall on the same shared listener.
     */
    public void getInstallParams(Context context) {
        this.context =context;
        Logger.i("UmengSdk", "getInstallParams");
        MobclickLink.getInstallParams(context, true, linkListener);
    }


    /**
     * One listener instance serves handleLinkIntent, getInstallParams and the re-entry from
     * onInstall, so every link result ends in the same bind logic.
     */
    public UMLinkListener linkListener = new UMLinkListener() {
        @Override
        public void onInstall(HashMap<String, String> install_params, Uri uri) {
            Logger.i(TAG, "onInstall" + uri.toString());
            // With no parameters and an empty URI there is neither an accountCode nor a link to
            // follow, so nothing is done.
            if(install_params.isEmpty() && uri.toString().isEmpty()){
                return;
            }
           if (!install_params.isEmpty()) {
               for (String key : install_params.keySet()) {
                   Logger.i(TAG, "install_params key:" + key + " value:" + install_params.get(key));
               }
               // The bind runs on its own thread because execute() waits for the server reply, and
               // the SDK callback should not wait on the network.
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       try {
                          // Without an accountCode there is no friend to bind.
                          String accountCode = install_params.get("accountCode");
                          if (StringUtils.isEmpty(accountCode)) {
                              return;
                          }
                           // execute() returns null on success and an ApiError otherwise; either
                           // result is only logged.
                           ApiError error = ApiClient.getInstance().bindFriend(accountCode).execute();
                           if(error != null){
                              Logger.i("UmengSdk","BindFriend :"  + error.toString());
                           }else{
                               Logger.i("UmengSdk","BindFriend Success " );
                           }
                       }catch (Exception e){
                           e.printStackTrace();
                       }
                   }
               }).start();
           }
            // For example, params {"accountCode":"A1"} start a bind above and skip this step,
            // while params {"channel":"x"} with a non-empty URI start a thread that returns at
            // once and then reach this step.
            if (!uri.toString().isEmpty() && StringUtils.isEmpty(install_params.get("accountCode"))) {
                // Re-enters link handling with this listener, so onLink binds from the install URI
                // when the install params carried no accountCode to bind. This relies on the
                // context set by handleLinkIntent or getInstallParams.
                MobclickLink.handleUMLinkURI(UmengHelper.this.context, uri, this);
            }
        }

        @Override
        public void onError(String error) {
            Logger.i(TAG, "onError:" + error);
        }

        // Each link callback starts a fresh thread, so the same link delivered twice calls
        // bindFriend twice.
        @Override
        public void onLink(String realURI, HashMap<String, String> query_params) {
            Logger.i(TAG, "onLink:" + realURI);
            for (String key : query_params.keySet()) {
                Logger.i(TAG, "query_params key:" + key + " value:" + query_params.get(key));
            }
            // Same bind as in onInstall; a link without an accountCode binds nothing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // query_params is read from the worker thread after onLink has returned,
                        // so the map must not be changed by anyone meanwhile.
                        String accountCode = query_params.get("accountCode");
                        if (StringUtils.isEmpty(accountCode)) {
                            return;
                        }
                       ApiError error = ApiClient.getInstance().bindFriend(accountCode).execute();
                       if(error != null){
                           Logger.i("UmengSdk","BindFriend :"  + error.toString());
                       }else{
                           Logger.i("UmengSdk","BindFriend Success ");
                       }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }


    };



    /**
     * Signs in with the user id only; profileSignInWithProvider is the variant that also passes a
     * provider name.
     */
    public void profileSignIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);

    }


    /**
     * Takes the same channel from ChannelHelper that initUmeng later passes to UMConfigure.init,
     * so both calls report one channel.
     */
    public void preInit(Context context) {
        /**
         * 预初始化
         */
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", ChannelHelper.getChannel());
    }


    public void initPrivacy(Context context) {

    }

    public void onUserChanged(String userID){
    }


    /**
     * 提交更新隐私政策授权状态
     *
     * @param isAuthorizedUpdatePolicy
     */
    public void submitPolicyGrant(boolean isAuthorizedUpdatePolicy) {
        // Uses the application context rather than a caller-supplied one, so it can be called from
        // anywhere without holding an activity.
        UMConfigure.submitPolicyGrantResult(MainApplication.getContext(), isAuthorizedUpdatePolicy);
    }


    /**
     * The remote config settings, defaults and listener are set before UMConfigure.init. With auto
     * update off, fetched values take effect only through the listener: fetch completes,
     * activeFetchConfig runs, then onActiveComplete applies the values.
     */
    public void initUmeng(Context context) {
        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        // Values from the XML resource are what getConfigValue returns until a fetched config is
        // activated.
        UMRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onActiveComplete() {
                Logger.i(TAG, "onActiveComplete");
                applyRemoteConfig();
            }
            @Override
            public void onFetchComplete() {
                Logger.i(TAG, "onFetchComplete");
                // Activating the fetched values is what leads the SDK to call onActiveComplete,
                // which runs applyRemoteConfig.
                UMRemoteConfig.getInstance().activeFetchConfig();
            }
        });
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", ChannelHelper.getChannel(), UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_PUSH_SECRET");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        // The OAID arrives asynchronously, possibly after initUmeng has returned; it is stored for
        // other code to read from AppDataStore.
        UMConfigure.getOaid(context, new OnGetOaidListener() {
                    @Override
                    public void onGetOaid(String oaid) {
                        Logger.i(TAG, "umeng oaid : " + oaid);
                        AppDataStore.getInstance().saveOaid(oaid);
                    }
                }
        );
        // Either entry may be null, which String.format below prints as the text null.
        String[] deviceInfo = getDeviceInfo(context);
        UMConfigure.setLogEnabled(BuildConfig.LOG_ENABLED);

        Logger.i(TAG, String.format("{\"device_id\": \"%s\", \"mac\": \"%s\"}", deviceInfo[0], deviceInfo[1]));

    }

    /**
     * Returns an array of two entries, the device id at index 0 and the MAC at index 1. Both stay
     * null for a null context; if the first call succeeds and the second throws, only index 1
     * stays null.
     */
    public static String[] getDeviceInfo(Context context) {
        String[] deviceInfo = new String[2];
        if (context != null) {
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
            }
        }
        return deviceInfo;
    }


    /**
     * Key example: channel OFFICIAL_0 reads key OFFICIAL_0, while channel abc with version 1.2.3
     * reads abc_1_2_3, since replace turns every dot in the joined string, channel included, into
     * an underscore.
     */
    public void applyRemoteConfig() {
        Logger.i(TAG, "getConfig");
        // Non-official channels read a config keyed by channel and version
        String key = "OFFICIAL_0";
        String channelName = ChannelHelper.getChannel();
        if(!"OFFICIAL_0".equals(channelName)){
            key = (ChannelHelper.getChannel() + "_" + VersionHelper.getInstance().getVersionName()).replace(".","_");
        }
        Logger.i(TAG, "key:" + key);
        String config = UMRemoteConfig.getInstance().getConfigValue(key);
        // A missing value and a value that is not a JSON object both fall back to the DEFAULT key;
        // throwing on null sends that case through the same catch as a parse failure.
        try {
            if (config == null) {
                throw new NullPointerException("config null");
            }
            new JSONObject(config);
        } catch (Exception ex) {
            config = UMRemoteConfig.getInstance().getConfigValue("DEFAULT");
        }
        // The DEFAULT value is not checked the same way; if it does not parse, the parse below
        // throws, the outer catch prints it and no setting changes.
        if (config == null) {
            return;
        }

       // All fields share one try block, so the first malformed field stops the rest while
       // settings written before it stay in AppDataStore; the order of the blocks below is the
       // order they are applied.
       try {
           JSONObject configJson =  new JSONObject(config);
           Logger.i(TAG, "" + configJson.toString(4));
           // Only a real JSON boolean is applied; any other type, such as the string "true", is
           // ignored without an error.
           if(!configJson.isNull("enabled_market")){
               Object result = configJson.get("enabled_market");
               if(result instanceof  Boolean){
                   Boolean marketEnabled = (Boolean) result;
                   AppDataStore.getInstance().setMarketEnabled(marketEnabled);
               }
           }

           // Names are upper-cased before storing, so "googleplay" and "GOOGLEPLAY" are stored the
           // same way.
           if(!configJson.isNull("market_stores")){
               JSONArray marketStores = configJson.getJSONArray("market_stores");
               List<String> stores = new ArrayList<>();
               for(int i=0; i<marketStores.length(); i++){
                   stores.add( marketStores.getString(i).toString().toUpperCase());
               }
               AppDataStore.getInstance().setMarketStores(stores);
           }

           if(!configJson.isNull("store_review")){
               boolean storeReview = configJson.getBoolean("store_review");
               AppDataStore.getInstance().setStoreReview(storeReview);
           }

           if(!configJson.isNull("enabled_signin")){
               boolean signinEnbled = configJson.getBoolean("enabled_signin");
               AppDataStore.getInstance().setSigninEnabled(signinEnbled);
           }
           if(!configJson.isNull("enabled_wechat_login")){
               boolean wechatLoginEnbled = configJson.getBoolean("enabled_wechat_login");
               AppDataStore.getInstance().setWechatLoginEnabled(wechatLoginEnbled);
           }

           // getInt raises an error for a value it cannot read as a number, which ends the rest of
           // the parsing.
           if(!configJson.isNull("market_show_card_times")){
               int times = configJson.getInt("market_show_card_times");
               AppDataStore.getInstance().setMarketShowCardTimes(times);
           }

           // Entries without a name are skipped, but a named entry without an enabled field throws
           // and stops every later setting.
           if(!configJson.isNull("enabled_backs")){
               JSONArray backEnabled = configJson.getJSONArray("enabled_backs");
               for(int i=0; i<backEnabled.length(); i++){
                   JSONObject back =  backEnabled.getJSONObject(i);
                   if(!back.isNull("name")){
                      String backName = back.getString("name");
                      boolean enabled = back.getBoolean("enabled");
                      AppDataStore.getInstance().setBackEnabled(backName, enabled);
                   }
               }
           }

           if(!configJson.isNull("show_order")){
               boolean showOrder = configJson.getBoolean("show_order");
               AppDataStore.getInstance().setShowOrder(showOrder);
           }

           // Each entry must have ad_type, enabled, preloading, review_ad_units and
           // release_ad_units, since they are read with throwing getters; only the two interval
           // fields are optional.
           if(!configJson.isNull("ad_config")){
               JSONArray adConfigList = configJson.getJSONArray("ad_config");
               for(int i=0; i<adConfigList.length(); i++){
                    JSONObject adConfig = adConfigList.getJSONObject(i);
                    // These three are read before the type is matched, so even an entry with an
                    // unknown ad_type throws if one is missing, and is otherwise ignored.
                    String adTypeName =  adConfig.getString("ad_type");
                    boolean adEnabled = adConfig.getBoolean("enabled");
                    boolean preLoading = adConfig.getBoolean("preloading");

                    // Matching ignores case, so "Rewarded_Video" selects this branch.
                    if("rewarded_video".equalsIgnoreCase(adTypeName)){
                        AppDataStore.getInstance().setAdEnabled(AdType.REWARDED_VIDEO, adEnabled);
                        AppDataStore.getInstance().setAdPreloadingEnabled(AdType.REWARDED_VIDEO, preLoading);

                        if(!adConfig.isNull("show_intervals")){
                            int showIntervals = adConfig.getInt("show_intervals");
                            // Config intervals are in seconds and stored in milliseconds: 30
                            // becomes 30000. The int product stays exact up to 2147483 seconds and
                            // wraps beyond that.
                            AppDataStore.getInstance().setAdShowIntervals(AdType.REWARDED_VIDEO, showIntervals * 1000);
                        }

                        if(!adConfig.isNull("preloading_intervals")){
                            int preloadingIntervals = adConfig.getInt("preloading_intervals");
                            AppDataStore.getInstance().setAdPreloadingIntervals(AdType.REWARDED_VIDEO, preloadingIntervals * 1000);
                        }

                        // Both unit lists are required here, and each is stored as a whole list
                        // for the ad type.
                        JSONArray reviewAdUnits = adConfig.getJSONArray("review_ad_units");
                        JSONArray releaseAdUnits = adConfig.getJSONArray("release_ad_units");

                        List<String> reviewIds = new ArrayList<>();
                        for(int r=0; r<reviewAdUnits.length(); r++){
                            reviewIds.add(reviewAdUnits.getString(r));
                        }
                        AppDataStore.getInstance().setReviewAdUnitIds(AdType.REWARDED_VIDEO, reviewIds);

                        List<String> releaseIds = new ArrayList<>();
                        for(int r=0; r<releaseAdUnits.length(); r++){
                            releaseIds.add(releaseAdUnits.getString(r));
                        }
                        AppDataStore.getInstance().setReleaseAdUnitIds(AdType.REWARDED_VIDEO, releaseIds);

                    }else if("interstitial_full".equalsIgnoreCase(adTypeName)){

                        AppDataStore.getInstance().setAdEnabled(AdType.INTERSTITIALFULL, adEnabled);
                        AppDataStore.getInstance().setAdPreloadingEnabled(AdType.INTERSTITIALFULL, preLoading);

                        if(!adConfig.isNull("show_intervals")){
                            int showIntervals = adConfig.getInt("show_intervals");
                            AppDataStore.getInstance().setAdShowIntervals(AdType.INTERSTITIALFULL, showIntervals * 1000);
                        }

                        if(!adConfig.isNull("preloading_intervals")){
                            int preloadingIntervals = adConfig.getInt("preloading_intervals");
                            AppDataStore.getInstance().setAdPreloadingIntervals(AdType.INTERSTITIALFULL, preloadingIntervals * 1000);
                        }

                        JSONArray reviewAdUnits = adConfig.getJSONArray("review_ad_units");
                        JSONArray releaseAdUnits = adConfig.getJSONArray("release_ad_units");

                        List<String> reviewIds = new ArrayList<>();
                        for(int r=0; r<reviewAdUnits.length(); r++){
                            reviewIds.add(reviewAdUnits.getString(r));
                        }
                        AppDataStore.getInstance().setReviewAdUnitIds(AdType.INTERSTITIALFULL, reviewIds);

                        List<String> releaseIds = new ArrayList<>();
                        for(int r=0; r<releaseAdUnits.length(); r++){
                            releaseIds.add(releaseAdUnits.getString(r));
                        }
                        AppDataStore.getInstance().setReleaseAdUnitIds(AdType.INTERSTITIALFULL, releaseIds);


                    }else if("native".equalsIgnoreCase(adTypeName)){

                        AppDataStore.getInstance().setAdEnabled(AdType.NATIVE, adEnabled);
                        AppDataStore.getInstance().setAdPreloadingEnabled(AdType.NATIVE, preLoading);

                        if(!adConfig.isNull("show_intervals")){
                            int showIntervals = adConfig.getInt("show_intervals");
                            AppDataStore.getInstance().setAdShowIntervals(AdType.NATIVE, showIntervals * 1000);
                        }

                        if(!adConfig.isNull("preloading_intervals")){
                            int preloadingIntervals = adConfig.getInt("preloading_intervals");
                            AppDataStore.getInstance().setAdPreloadingIntervals(AdType.NATIVE, preloadingIntervals * 1000);
                        }

                        JSONArray reviewAdUnits = adConfig.getJSONArray("review_ad_units");
                        JSONArray releaseAdUnits = adConfig.getJSONArray("release_ad_units");

                        List<String> reviewIds = new ArrayList<>();
                        for(int r=0; r<reviewAdUnits.length(); r++){
                            reviewIds.add(reviewAdUnits.getString(r));
                        }
                        AppDataStore.getInstance().setReviewAdUnitIds(AdType.NATIVE, reviewIds);

                        List<String> releaseIds = new ArrayList<>();
                        for(int r=0; r<releaseAdUnits.length(); r++){
                            releaseIds.add(releaseAdUnits.getString(r));
                        }
                        AppDataStore.getInstance().setReleaseAdUnitIds(AdType.NATIVE, releaseIds);

                    }else if("splash".equalsIgnoreCase(adTypeName)){

                        AppDataStore.getInstance().setAdEnabled(AdType.SPLASH, adEnabled);
                        AppDataStore.getInstance().setAdPreloadingEnabled(AdType.SPLASH, preLoading);

                        if(!adConfig.isNull("show_intervals")){
                            int showIntervals = adConfig.getInt("show_intervals");
                            AppDataStore.getInstance().setAdShowIntervals(AdType.SPLASH, showIntervals * 1000);
                        }

                        if(!adConfig.isNull("preloading_intervals")){
                            int preloadingIntervals = adConfig.getInt("preloading_intervals");
                            AppDataStore.getInstance().setAdPreloadingIntervals(AdType.SPLASH, preloadingIntervals * 1000);
                        }

                        JSONArray reviewAdUnits = adConfig.getJSONArray("review_ad_units");
                        JSONArray releaseAdUnits = adConfig.getJSONArray("release_ad_units");

                        List<String> reviewIds = new ArrayList<>();
                        for(int r=0; r<reviewAdUnits.length(); r++){
                            reviewIds.add(reviewAdUnits.getString(r));
                        }
                        AppDataStore.getInstance().setReviewAdUnitIds(AdType.SPLASH, reviewIds);

                        List<String> releaseIds = new ArrayList<>();
                        for(int r=0; r<releaseAdUnits.length(); r++){
                            releaseIds.add(releaseAdUnits.getString(r));
                        }
                        AppDataStore.getInstance().setReleaseAdUnitIds(AdType.SPLASH, releaseIds);
                    }
               }
           }
       }catch (Exception ex){
           ex.printStackTrace();
       }
    }


    /**
     * Copies every entry whose key is not reserved and whose value is not null, then sends the
     * copy as an event named by its category value, with category itself left among the
     * attributes.
     */
    public void trackEvent(Map<String, Object> eventMap){
        Map<String, Object> transferMap = new HashMap<String, Object>();
        if(eventMap !=null){
            for(String key : eventMap.keySet()){
                if(StringUtils.isReservedKey(key)) continue;
                Object value = eventMap.get(key);
                if (value == null) continue;
                transferMap.put(key, value);
            }
        }
        // Example: {"category":"share","x":1,"y":null} sends event share with {category=share,
        // x=1}, assuming neither key is reserved. Without a category nothing is sent and the
        // caller's map is left as it was.
        Object eventId = transferMap.get("category");
        if(eventId != null){
            MobclickAgent.onEventObject(MainApplication.getContext(), eventId.toString(), transferMap);
            transferMap.clear();
            // The caller's map is emptied after a send, so it cannot be reused for a second event;
            // a null eventMap never reaches here, because the category lookup then finds nothing.
            eventMap.clear();
        }
    }


    public void onDeepLink(String deeplink){

    }

}
