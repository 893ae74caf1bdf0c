/*
 * Wraps each remote call in a LiveData that runs the request on an AppExecutors background thread
 * when the LiveData becomes active, and then publishes the ApiResult. The view model gets a new
 * such LiveData for every trigger value. Because the work is tied to onActive, each transition
 * from no active observers to at least one runs the request again. For example, a fragment going
 * back to the started state causes a new fetch and a new posted result.
 */
package com.my.app.ui.fragment.coin;

import androidx.lifecycle.LiveData;

import com.my.app.bean.Round;
import com.my.app.bean.UserInfo;
import com.my.app.dto.AppCard;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;
import unnamed.UserApi;

public class CoinRepository extends BaseRepository {

    public LiveData<ApiResult<List<Round>>> fetchRounds() {
        return new LiveData<ApiResult<List<Round>>>() {
            // onActive fires on each transition from zero to at least one active observer, not
            // just the first time, so every such transition issues a request.
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<List<Round>> result = ApiClient.getInstance().getRounds();
                        // postValue is used because this runs on a worker thread; it hands the
                        // value to the main thread, where setValue would have to be called.
                        postValue(result);
                    }
                });
            }
        };
    }

    public LiveData<ApiResult<UserInfo>> fetchUserInfo() {
        return new LiveData<ApiResult<UserInfo>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<UserInfo> result = UserApi.getInstance().getUserInfo();
                        postValue(result);
                    }
                });
            }
        };
    }

    public LiveData<ApiResult<AppCard>> fetchCard(Integer cardId) {
        return new LiveData<ApiResult<AppCard>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // cardId is captured by the runnable and passed to getCard unchanged.
                        ApiResult<AppCard> result = ApiClient.getInstance().getCard(cardId);
                        postValue(result);
                    }
                });
            }
        };
    }
}
