/*
 * Wraps each ApiClient welfare call, turning its ApiResult into a DataResource that carries either
 * the data or a ResultError.
 */
package unnamed;

import com.my.app.bean.Reward;
import com.my.app.bean.WelfareInfo;

import java.util.List;

/**
 * The welfare (level and daily reward) requests, answered as DataResource. Each call blocks.
 */
public class WelfareRepository {
    public static final WelfareRepository instance = new WelfareRepository();

    public static WelfareRepository getInstance() {
        return instance;
    }

    public DataResource<WelfareInfo> getWelfareInfo() {
        return toResource(ApiClient.getInstance().getWelfare());
    }

    public DataResource<List<Reward>> receiveLevelReward(int level) {
        return toResource(ApiClient.getInstance().claimLevelReward(level));
    }

    public DataResource<List<Reward>> receiveDayReward() {
        return toResource(ApiClient.getInstance().claimDayReward());
    }

    private static <T> DataResource<T> toResource(ApiResult<T> result) {
        // An error wins over any data; the code and message are copied into a ResultError, so
        // callers never see ApiError.
        ApiError error = result.getError();
        if (error != null) {
            return new DataResource<>(new ResultError(error.getCode(), error.getMessage()));
        }
        // With no error, the data is wrapped as is, even when null.
        return new DataResource<>(result.getData());
    }
}
