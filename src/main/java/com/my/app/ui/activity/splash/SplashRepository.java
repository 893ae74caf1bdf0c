/*
 * Provides login data as a lazily started LiveData that fetches from the API on a background
 * thread and saves a successful result before handing it on.
 */
package com.my.app.ui.activity.splash;

import androidx.lifecycle.LiveData;

import com.my.app.bean.RegisterLogin;

import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class SplashRepository extends BaseRepository {

    public LiveData<ApiResult<RegisterLogin>> loadLoginData() {
        return new LiveData<ApiResult<RegisterLogin>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<RegisterLogin> result = ApiClient.getInstance().fetchRegisterLogin();
                        ApiError error = result.getError();
                        if (error == null) {
                            final RegisterLogin login = result.getData();
                            AppDataStore.getInstance().saveLogin(login);
                        }
                        postValue(result);
                    }
                });
            }
        };
    }
}
