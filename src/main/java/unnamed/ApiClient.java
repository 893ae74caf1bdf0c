/*
 * Each named endpoint becomes one post call. The varargs are name/value pairs, and the Type says
 * how to read data. post builds the body, sends it through the intercepted client and folds every
 * outcome into an ApiResult. Most public methods are one-line wrappers, and many are aliases that
 * send exactly the same request under another name. Call holds a request back until execute or
 * getError, while every other method sends before it returns. downloadFile leaves the envelope
 * path: it uses the plain client and writes raw bytes to disk.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.bean.BoxCard;
import com.my.app.bean.CardPackageInfo;
import com.my.app.bean.CardType;
import com.my.app.bean.DayTask;
import com.my.app.bean.ExchangeDetail;
import com.my.app.bean.ExchangeInfo;
import com.my.app.bean.GiftDetail;
import com.my.app.bean.GlobalInfo;
import com.my.app.bean.InviteImgInfo;
import com.my.app.bean.MineCardInfo;
import com.my.app.bean.MyFriend;
import com.my.app.bean.RechargeReward;
import com.my.app.bean.RegisterLogin;
import com.my.app.bean.ResultDetail;
import com.my.app.bean.Reward;
import com.my.app.bean.RewardInfo;
import com.my.app.bean.Round;
import com.my.app.bean.SigninData;
import com.my.app.bean.SinglePage;
import com.my.app.bean.SyntheticInfo;
import com.my.app.bean.TurntableInfo;
import com.my.app.bean.UserInfo;
import com.my.app.bean.VideoSpeed;
import com.my.app.bean.WelfareInfo;
import com.my.app.bean.WishCoinInfo;
import com.my.app.bean.WishPoolInfo;
import com.my.app.dto.AppCard;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * The app's server client. Each call is one blocking request, so callers run it off the main
 * thread: POST {api_base_url}api/{name} with a JSON object of the arguments. The server answers
 * with the envelope {code, msg, data}; code 0 gives the parsed data, any other code an ApiError
 * with that code and msg. A request that fails or gets an unreadable answer also comes back as
 * an ApiError; no call throws.
 *
 * The server address is the string resource api_base_url; the system property app.server.url,
 * when set, takes its place.
 */
public class ApiClient {
    public static final String TAG = "ApiClient";
    /**
     * AppInfoUploader uses this for its body too. The charset parameter makes OkHttp encode the
     * body string as UTF-8.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static volatile ApiClient instance;

    /** Plain client for file downloads; API calls go through the tracking interceptor. */
    public final OkHttpClient downloadClient = new OkHttpClient();
    /**
     * This is declared after downloadClient because field initialisers run in textual order. Built
     * with newBuilder, it shares downloadClient's connection pool and dispatcher and adds only
     * ApiResponseInterceptor.
     */
    public final OkHttpClient httpClient = downloadClient.newBuilder()
            .addInterceptor(new ApiResponseInterceptor())
            .build();
    /**
     * One Gson serves both directions: it turns argument values into the body, and data into the
     * requested Type.
     */
    public final Gson gson = JsonHelper.getInstance().getGson();

    protected ApiClient() {
    }

    /**
     * Double-checked locking on the volatile field, so threads that skip the lock still see the
     * fully built client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Static bridge to ApiService's own singleton; it neither creates nor uses an ApiClient.
     */
    public static ApiService getApiService() {
        return ApiService.getInstance();
    }

    public String getBaseUrl() {
        // The base is read on every request, so a property set at runtime redirects the next call.
        String url = System.getProperty("app.server.url");
        if (url == null || url.isEmpty()) {
            url = MainApplication.getContext().getString(R.string.api_base_url);
        }
        // The slash is normalised, so base B and B/ both lead to requests at B/api/name.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Sends one request. params are name/value pairs for the JSON body; type is what the
     * envelope's data is parsed into.
     */
    public <T> ApiResult<T> post(String name, Type type, Object... params) {
        try {
            JsonObject body = new JsonObject();
            // Pairs are read two at a time, and a trailing name with no value is dropped, so ("a",
            // 1, "b") sends only a. A name that is not a String fails the cast and ends in the
            // outer catch as CODE_NETWORK.
            for (int i = 0; i + 1 < params.length; i += 2) {
                Object value = params[i + 1];
                // org.json arrays go in as the JSON they hold, not as a serialised Java object.
                body.add((String) params[i], value instanceof JSONArray
                        ? JsonParser.parseString(value.toString()) : gson.toJsonTree(value));
            }
            // For example, name getUserInfo gives a URL ending in api/getUserInfo, and the body is
            // the JSON object's text.
            Request request = new Request.Builder()
                    .url(getBaseUrl() + "api/" + name)
                    .post(RequestBody.create(gson.toJson(body), JSON))
                    .build();
            String text;
            // try-with-resources closes the response on every path, which hands the connection
            // back to the pool. The body is read before the status check. On a non-2xx reply that
            // text is discarded, and the error carries the HTTP status (for example 502) and its
            // reason phrase instead of an envelope code.
            try (Response response = httpClient.newCall(request).execute()) {
                text = response.body().string();
                if (!response.isSuccessful()) {
                    return new ApiResult<>(new ApiError(response.code(), response.message()));
                }
            }
            // Any RuntimeException while reading the envelope becomes CODE_PARSE. For example, a
            // body of [] fails getAsJsonObject, a missing code fails on the null element, and
            // malformed text fails in the parser.
            try {
                JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
                int code = envelope.get("code").getAsInt();
                if (code != 0) {
                    // msg is optional; if it is absent or JSON null, the error's message is null.
                    JsonElement msg = envelope.get("msg");
                    return new ApiResult<>(new ApiError(code,
                            msg == null || msg.isJsonNull() ? null : msg.getAsString()));
                }
                // Gson gives null for a missing or JSON-null data, so a success can still carry
                // null data; callers check getData() as well as getError().
                T data = gson.fromJson(envelope.get("data"), type);
                return new ApiResult<>(data);
            } catch (RuntimeException e) {
                Logger.log(TAG, name + " unreadable answer: " + e);
                return new ApiResult<>(new ApiError(ApiError.CODE_PARSE, "数据解析失败"));
            }
        } catch (Exception e) {
            Logger.log(TAG, name + " failed: " + e);
            return new ApiResult<>(new ApiError(ApiError.CODE_NETWORK, "网络连接失败"));
        }
    }

    /**
     * A request that runs when execute() is called and answers with its error (null = success).
     * getError() runs it the first time and then keeps that answer.
     */
    public class Call {
        public final String name;
        public final Object[] params;
        public ApiError error;
        public boolean done;

        public Call(String name, Object... params) {
            this.name = name;
            this.params = params;
        }

        /**
         * Sends again on every call and overwrites error. Any data in the reply is read as Void
         * and not kept.
         */
        public ApiError execute() {
            error = post(name, Void.class, params).getError();
            done = true;
            return error;
        }

        /**
         * Sends only if execute has not run yet. Later calls return the stored error, so a failed
         * request is never retried through getError.
         */
        public ApiError getError() {
            return done ? error : execute();
        }
    }

    /** Signs the user in for today; refresh() is what the sign-in dialog's action calls. */
    public class SignLoader {
        /**
         * Each refresh sends a new signin request; nothing is kept between calls.
         */
        public ApiResult<Reward> refresh() {
            return signin();
        }
    }

    // ---- account ----

    /** Registers this device, or logs it in again; the answer holds the account. */
    public ApiResult<RegisterLogin> fetchRegisterLogin() {
        // With no params the body is the empty object {}.
        return post("registerLogin", RegisterLogin.class);
    }

    public ApiResult<RegisterLogin> registerLogin() {
        // Sends the same request as fetchRegisterLogin.
        return fetchRegisterLogin();
    }

    public ApiResult<UserInfo> getUserInfo() {
        return post("getUserInfo", UserInfo.class);
    }

    public ApiResult<GlobalInfo> getGlobalInfo() {
        return post("getGlobalInfo", GlobalInfo.class);
    }

    public ApiResult<Void> logout() {
        // Only tells the server; nothing held by this client is cleared.
        return post("logout", Void.class);
    }

    public Call bindWechat(String code) {
        // Returns an unsent Call; the code goes out only when the caller executes it or asks for
        // its error.
        return new Call("bindWechat", "code", code);
    }

    // ---- friends and invites ----

    /** Binds the current user to the inviter whose code came with the install link. */
    public Call bindFriend(String inviteCode) {
        return new Call("bindFriend", "inviteCode", inviteCode);
    }

    /** Binds the account accountCode to the inviter inviteCode. */
    public ApiResult<Void> bindFriend(String accountCode, String inviteCode) {
        // Unlike bindFriend(String), this overload sends at once and names the account explicitly.
        return post("bindFriend", Void.class, "accountCode", accountCode, "inviteCode", inviteCode);
    }

    public ApiResult<List<MyFriend>> getMyFriends() {
        return post("getMyFriends", new TypeToken<List<MyFriend>>() {}.getType());
    }

    /** The friends of the account accountCode; an empty code means the current user. */
    public ApiResult<List<MyFriend>> getMyFriend(String accountCode) {
        // Same endpoint as getMyFriends, with accountCode added to the body; an empty string is
        // still sent as that key's value.
        return post("getMyFriends", new TypeToken<List<MyFriend>>() {}.getType(),
                "accountCode", accountCode);
    }

    /** Whether the current user is bound to an inviter. */
    public ApiResult<Boolean> checkFriend() {
        return post("checkFriend", Boolean.class);
    }

    /** Counts one rewarded video watched by the friend accountCode. */
    public ApiResult<Void> updateVideoRecord(String accountCode) {
        return post("updateVideoRecord", Void.class, "accountCode", accountCode);
    }

    /** Counts one rewarded video watched by the current user. */
    public ApiResult<Void> getVideoRecordUpdater() {
        // Sends at once through ApiService, with an empty body, to updateRewardVideoRecord rather
        // than to updateVideoRecord.
        return ApiService.getInstance().updateRewardVideoRecord();
    }

    public ApiResult<InviteImgInfo> fetchInviteImg() {
        return post("fetchInviteImg", InviteImgInfo.class);
    }

    /** Fetches url into destPath, blocking until the file is written. */
    public ApiResult<File> downloadFile(String url, String destPath) {
        // Uses downloadClient, so ApiResponseInterceptor does not run, and url is taken as a full
        // address rather than joined to the base URL. On a non-2xx reply the file is left
        // untouched.
        try (Response response = downloadClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return new ApiResult<>(new ApiError(response.code(), response.message()));
            }
            File file = new File(destPath);
            try (InputStream in = response.body().byteStream()) {
                // REPLACE_EXISTING overwrites any earlier file at destPath. The parent folder must
                // already exist; otherwise the copy throws and the call returns CODE_NETWORK.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return new ApiResult<>(file);
        } catch (Exception e) {
            Logger.log(TAG, "download " + url + " failed: " + e);
            return new ApiResult<>(new ApiError(ApiError.CODE_NETWORK, "网络连接失败"));
        }
    }

    // ---- wish coins, tasks, rewards ----

    public ApiResult<WishCoinInfo> getWishCoinInfo() {
        return post("getWishCoinInfo", WishCoinInfo.class);
    }

    /** Claims one free wish-coin reward (after a rewarded video). */
    public ApiResult<Reward> receiveWishCoin() {
        return post("receiveWishCoin", Reward.class);
    }

    public ApiResult<Reward> fetchReward() {
        // Alias: sends receiveWishCoin.
        return receiveWishCoin();
    }

    /** The bonus for leaving the app. */
    public ApiResult<Reward> claimReward() {
        return post("claimReward", Reward.class);
    }

    public ApiResult<List<DayTask>> getDayTasks() {
        return post("getDayTasks", new TypeToken<List<DayTask>>() {}.getType());
    }

    /** Claims the reward of the day task taskId. */
    public ApiResult<Reward> getReward(Integer taskId) {
        return post("getReward", Reward.class, "taskId", taskId);
    }

    /** 0 while the new-user reward is still to be claimed. */
    public ApiResult<Integer> getNewUserReward() {
        return post("getNewUserReward", Integer.class);
    }

    /** 0 when claimed now, anything else when it was claimed before. */
    public ApiResult<Integer> claimNewUserReward() {
        return post("claimNewUserReward", Integer.class);
    }

    public ApiResult<List<RechargeReward>> getRechargeRewards() {
        return post("getRechargeRewards", new TypeToken<List<RechargeReward>>() {}.getType());
    }

    // ---- sign-in and welfare ----

    public ApiResult<SigninData> getSigninData() {
        return post("getSigninData", SigninData.class);
    }

    public ApiResult<SigninData> fetchSignIn() {
        // Alias: sends getSigninData.
        return getSigninData();
    }

    public ApiResult<Reward> signin() {
        // Sends at once; SignLoader.refresh sends this same request.
        return post("signin", Reward.class);
    }

    public SignLoader getSignLoader() {
        // Returns a new loader each time; loaders hold no state, so any of them behaves the same.
        return new SignLoader();
    }

    public ApiResult<WelfareInfo> getWelfare() {
        return post("getWelfare", WelfareInfo.class);
    }

    public ApiResult<List<Reward>> claimDayReward() {
        return post("claimDayReward", new TypeToken<List<Reward>>() {}.getType());
    }

    public ApiResult<List<Reward>> claimLevelReward(int level) {
        // level goes into the body as a number, for example {"level":3}.
        return post("claimLevelReward", new TypeToken<List<Reward>>() {}.getType(), "level", level);
    }

    public ApiResult<List<Round>> getRounds() {
        return post("getRounds", new TypeToken<List<Round>>() {}.getType());
    }

    public ApiResult<List<Round>> getGiftRounds() {
        // Alias: sends getRounds.
        return getRounds();
    }

    public ApiResult<TurntableInfo> getTurntableInfo() {
        return post("getTurntableInfo", TurntableInfo.class);
    }

    public ApiResult<SinglePage> getSinglePage() {
        return post("getSinglePage", SinglePage.class);
    }

    public ApiResult<List<BoxCard>> getBoxCards() {
        return post("getBoxCards", new TypeToken<List<BoxCard>>() {}.getType());
    }

    // ---- cards ----

    public ApiResult<List<CardType>> getCardTypes() {
        return post("getCardTypes", new TypeToken<List<CardType>>() {}.getType());
    }

    /** Counts of the user's cards per quality. */
    public ApiResult<MineCardInfo> getMineCardInfo() {
        return post("getMineCardInfo", MineCardInfo.class);
    }

    /** The user's own cards of one type (null = all types) and quality (0 = all qualities). */
    public ApiResult<AppCardListResult> getCardList(Integer cardTypeId, Integer cardQuality) {
        // The overload decides the endpoint: (Integer, Integer) goes to getMineCards, (String,
        // int, int) to getCardList, and (Integer, Integer, int, int) to getPackageCards. Values
        // are sent as given, so a null type and a quality of 0 reach the server unchanged.
        return post("getMineCards", AppCardListResult.class,
                "cardTypeId", cardTypeId, "cardQuality", cardQuality);
    }

    public ApiResult<AppCardListResult> getAppCardList(Integer cardTypeId, Integer cardQuality) {
        // Alias of the two-argument getCardList.
        return getCardList(cardTypeId, cardQuality);
    }

    /** One page of all cards of a type, with the user's counts and favourites. */
    public ApiResult<AppCardListResult> getCardList(String cardTypeId, int page, int pageSize) {
        return post("getCardList", AppCardListResult.class,
                "cardTypeId", cardTypeId, "page", page, "pageSize", pageSize);
    }

    public ApiResult<AppCardListResult> getAppCards(String cardTypeId, Integer page, Integer pageSize) {
        // page and pageSize must not be null. They are unboxed to int to select the three-argument
        // overload, and a null throws NullPointerException before post is reached.
        return getCardList(cardTypeId, page, pageSize);
    }

    public ApiResult<AppCardListResult> getGiftCards(String cardTypeId, int page, int pageSize) {
        // Alias of getCardList(String, int, int).
        return getCardList(cardTypeId, page, pageSize);
    }

    /** One page of the cards of a type in a card package's pool. */
    public ApiResult<AppCardListResult> getCardList(Integer packId, Integer cardTypeId, int page, int pageSize) {
        // With packId 5, cardTypeId 2, page 1 and pageSize 20, the body is
        // {"packId":5,"cardTypeId":2,"page":1,"pageSize":20}.
        return post("getPackageCards", AppCardListResult.class,
                "packId", packId, "cardTypeId", cardTypeId, "page", page, "pageSize", pageSize);
    }

    public ApiResult<AppCard> getCard(Integer cardId) {
        return post("getCard", AppCard.class, "cardId", cardId);
    }

    public ApiResult<AppCard> getCardDetail(Integer cardId) {
        // Alias: sends getCard.
        return getCard(cardId);
    }

    public ApiResult<AppCardListResult> searchCards(String keyword) {
        return post("searchCards", AppCardListResult.class, "keyword", keyword);
    }

    /** Flips the card's favourite mark; the answer is the new state. */
    public ApiResult<Boolean> toggleFocus(Integer cardId) {
        return post("toggleFocus", Boolean.class, "cardId", cardId);
    }

    public ApiResult<Boolean> toggleFavorite(Integer cardId) {
        // Alias of toggleFocus; each call sends a new flip, so two calls in a row return to the
        // first state.
        return toggleFocus(cardId);
    }

    public ApiResult<Boolean> focusOrCancelMall(Integer cardId) {
        // Another alias of toggleFocus.
        return toggleFocus(cardId);
    }

    public ApiResult<AppCardListResult> getCollectedCards() {
        return post("getCollectedCards", AppCardListResult.class);
    }

    // ---- card packages ----

    public ApiResult<List<CardPackageInfo>> getCardPackages() {
        return post("getCardPackages", new TypeToken<List<CardPackageInfo>>() {}.getType());
    }

    public ApiResult<WishPoolInfo> getWishPool(Integer packId) {
        return post("getWishPool", WishPoolInfo.class, "packId", packId);
    }

    /** Draws from the package's pool for wish coins; code -3000 when the pool is empty. */
    public ApiResult<List<AppCard>> buyCards(Integer packId) {
        // A drained pool comes back as an ApiError whose getCode() is -3000, not as an empty list
        // the way openCardPackage reports it.
        return post("buyCards", new TypeToken<List<AppCard>>() {}.getType(), "packId", packId);
    }

    public ApiResult<List<AppCard>> buyCardBox(Integer packId) {
        // Alias: sends buyCards.
        return buyCards(packId);
    }

    /** Draws from the package's pool for free (after a rewarded video); empty when the pool is. */
    public ApiResult<List<AppCard>> openCardPackage(Integer packId) {
        return post("openCardPackage", new TypeToken<List<AppCard>>() {}.getType(), "packId", packId);
    }

    public ApiResult<List<AppCard>> openCardBox(Integer packId) {
        // Alias: sends openCardPackage.
        return openCardPackage(packId);
    }

    public ApiResult<List<AppCard>> getAppCards(Integer packId) {
        // Unlike getAppCards(String, Integer, Integer), which lists a page, this overload draws
        // from the pool through openCardPackage.
        return openCardPackage(packId);
    }

    /** Refills the package's pool. */
    public ApiResult<Boolean> refreshCardPool(Integer packId) {
        return post("refreshCardPool", Boolean.class, "packId", packId);
    }

    public ApiResult<Boolean> refreshCard(Integer packId) {
        // Alias: sends refreshCardPool.
        return refreshCardPool(packId);
    }

    // ---- skins: synthesis and exchange ----

    /** The skin of card cardId, with the user's fragment count. */
    public ApiResult<GiftDetail> getGiftDetail(Integer cardId) {
        return post("getGiftDetail", GiftDetail.class, "cardId", cardId);
    }

    public ApiResult<GiftDetail> openCard(Integer cardId) {
        // Alias: only reads the skin by card id; nothing is opened or drawn.
        return getGiftDetail(cardId);
    }

    /** The skin of synthesis record flowId, with the fragments it used and its end time. */
    public ApiResult<GiftDetail> fetchGiftDetail(Integer flowId) {
        // Keyed by flowId, unlike getGiftDetail, which takes a card id; both read into GiftDetail.
        return post("fetchGiftDetail", GiftDetail.class, "flowId", flowId);
    }

    public ApiResult<ResultDetail> fetchSynthesisResult(Integer flowId) {
        return post("fetchSynthesisResult", ResultDetail.class, "flowId", flowId);
    }

    /** Starts a free new synthesis for the failed record flowId. */
    public Call exchange(Integer flowId) {
        // Returns an unsent Call, like bindWechat; flowId goes into the body when it runs.
        return new Call("exchange", "flowId", flowId);
    }

    /** Shortens the running synthesis of record id (after a rewarded video). */
    public ApiResult<VideoSpeed> fetchVideoSpeed(Integer id) {
        return post("fetchVideoSpeed", VideoSpeed.class, "id", id);
    }

    public ApiResult<SyntheticInfo> getSyntheticInfo() {
        return post("getSyntheticInfo", SyntheticInfo.class);
    }

    /** The user's synthesis records with status 1 (running), 2 (to claim) or 3 (exchanged). */
    public ApiResult<AppCardListResult> getPrizeRecords(Integer status) {
        // status is sent as given; values other than 1, 2 or 3 are left to the server.
        return post("getPrizeRecords", AppCardListResult.class, "status", status);
    }

    public ApiResult<AppCardListResult> getExchangeList(Integer status) {
        // Alias: sends getPrizeRecords.
        return getPrizeRecords(status);
    }

    public ApiResult<ExchangeInfo> getExchangeInfo() {
        return post("getExchangeInfo", ExchangeInfo.class);
    }

    public ApiResult<ExchangeDetail> getExchangeDetail(Integer id) {
        return post("getExchangeDetail", ExchangeDetail.class, "id", id);
    }

    public ApiResult<Void> receiveReward(Integer id) {
        // The reply's data is not kept; only getError() tells whether the call worked.
        return post("receiveReward", Void.class, "id", id);
    }

    /** Saves the contact for delivering the prize of record id. */
    public Call submitInfo(Integer id, String qq, String phone) {
        // Nothing is sent until the Call is executed; id, qq and phone go into the body in that
        // key order.
        return new Call("submitInfo", "id", id, "qq", qq, "phone", phone);
    }

    public ApiResult<RewardInfo> fetchRewardInfo(Integer rewardId) {
        return post("fetchRewardInfo", RewardInfo.class, "rewardId", rewardId);
    }

    public ApiResult<Boolean> submitReward(int rewardId, int sourceType) {
        // Both ints are sent as numbers. The Boolean answer is in getData(), and it is null if the
        // reply had no data.
        return post("submitReward", Boolean.class, "rewardId", rewardId, "sourceType", sourceType);
    }
}
