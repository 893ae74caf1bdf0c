/*
 * Home tab data source: each getter wraps one ApiClient call in an anonymous LiveData. The call
 * runs on a background thread each time the LiveData goes from no active observers to one, and
 * postValue hands the ApiResult to the main thread. Observers therefore get a fresh fetch after
 * each reactivation, never a cached value kept here.
 */
package com.my.app.ui.fragment.home;

import androidx.lifecycle.LiveData;

import com.my.app.bean.CardType;
import com.my.app.bean.ExchangeInfo;
import com.my.app.bean.Round;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

/**
 * Each getter returns a new LiveData that fetches on a background thread whenever it becomes
 * active.
 */
public class HomeRepository extends BaseRepository {

    /**
     * Every call builds a separate LiveData, so two callers start two fetches; nothing is shared
     * between them.
     */
    public LiveData<ApiResult<List<CardType>>> getCardTypes() {
        return new LiveData<ApiResult<List<CardType>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // postValue is allowed off the main thread; if several results arrive
                        // before the main thread runs, observers see only the last one.
                        postValue(ApiClient.getInstance().getCardTypes());
                    }
                });
            }
        };
    }

    public LiveData<ApiResult<List<Round>>> getRounds() {
        return new LiveData<ApiResult<List<Round>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        postValue(ApiClient.getInstance().getRounds());
                    }
                });
            }
        };
    }

    public LiveData<ApiResult<ExchangeInfo>> getExchangeInfo() {
        return new LiveData<ApiResult<ExchangeInfo>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        postValue(ApiClient.getInstance().getExchangeInfo());
                    }
                });
            }
        };
    }
}
