/*
 * A singleton that hands each call to ApiClient's singleton. getExchangeInfo reuses the typed
 * method, while the other two call post with their own endpoint names. All three therefore share
 * post's envelope handling and fold failures into ApiResult.
 */
package unnamed;

import com.my.app.bean.ExchangeInfo;
import com.my.app.bean.GiftDetail;

import org.json.JSONArray;

/**
 * The server calls reached through ApiService.getInstance() or ApiClient.getApiService(). Its
 * requests go out through ApiClient.
 */
public class ApiService {
    public static volatile ApiService instance;

    public static ApiService getInstance() {
        if (instance == null) {
            synchronized (ApiService.class) {
                if (instance == null) {
                    instance = new ApiService();
                }
            }
        }
        return instance;
    }

    public ApiResult<ExchangeInfo> getExchangeInfo() {
        return ApiClient.getInstance().getExchangeInfo();
    }

    /** Counts one rewarded video watched by the current user. */
    public ApiResult<Void> updateRewardVideoRecord() {
        return ApiClient.getInstance().post("updateRewardVideoRecord", Void.class);
    }

    /**
     * Starts synthesising the skin giftId from the fragments in cards ([{cardId, num}]); the
     * answer carries the new record's flowId.
     */
    public ApiResult<GiftDetail> synthesizeSkin(String giftId, JSONArray cards) {
        // cards goes in as the array it holds, so [{"cardId":5,"num":2}] appears as that array in
        // the body; giftId is sent as a string.
        return ApiClient.getInstance().post("synthesizeSkin", GiftDetail.class,
                "giftId", giftId, "cards", cards);
    }
}
