/*
 * Supplies this screen's data as LiveData objects that fetch lazily. Nothing runs until an
 * observer becomes active. The work then moves to the shared AppExecutors pool, and the result is
 * delivered with postValue, which may be called off the main thread. Day tasks and user info come
 * from remote clients. The function-entry list is built locally but delivered the same way, so
 * callers handle all three alike.
 */
package com.my.app.ui.fragment.my;

import androidx.lifecycle.LiveData;

import com.my.app.R;
import com.my.app.bean.DayTask;
import com.my.app.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;
import unnamed.UserClient;

public class MyRepository extends BaseRepository {
    public static final String TAG = "MyRepository";

    /**
     * onActive runs each time the active observer count goes from zero to one, so each return to
     * an active lifecycle issues a new request and replaces the previous value. Each call to this
     * method also returns a separate LiveData with its own fetch.
     */
    public LiveData<ApiResult<List<DayTask>>> getDayTasks() {
        return new LiveData<ApiResult<List<DayTask>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<List<DayTask>> result = ApiClient.getInstance().getDayTasks();
                        postValue(result);
                    }
                });
            }
        };
    }

    /**
     * Follows the same lazy pattern as getDayTasks. Whatever ApiResult the client returns is
     * posted unchanged, so both data and error reach the observer.
     */
    public LiveData<ApiResult<UserInfo>> getUserInfo() {
        return new LiveData<ApiResult<UserInfo>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<UserInfo> result = UserClient.getInstance().getUserInfo();
                        postValue(result);
                    }
                });
            }
        };
    }

    public LiveData<ApiResult<List<FunAdapter.Item>>> getFunItems() {
        return new LiveData<ApiResult<List<FunAdapter.Item>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The list is built anew on each activation, so every delivery carries a
                        // fresh list of the same six entries. The first two entries share one icon
                        // resource.
                        List<FunAdapter.Item> items = new ArrayList<>();
                        items.add(new FunAdapter.Item("福利", R.mipmap.O8OOo0));
                        items.add(new FunAdapter.Item("卡包", R.mipmap.O8OOo0));
                        items.add(new FunAdapter.Item("奖品记录", R.mipmap.ooOooo8O));
                        items.add(new FunAdapter.Item("收藏", R.mipmap.OO〇〇〇));
                        items.add(new FunAdapter.Item("反馈", R.mipmap.o〇0oo0O));
                        items.add(new FunAdapter.Item("联系客服", R.mipmap.〇OO〇8〇80));

                        // Wrapped in ApiResult so observers read it the same way as the results of
                        // the remote calls.
                        ApiResult<List<FunAdapter.Item>> result = new ApiResult<>(items);
                        postValue(result);
                    }
                });
            }
        };
    }

}
