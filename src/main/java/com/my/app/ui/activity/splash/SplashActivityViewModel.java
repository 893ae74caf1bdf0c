/*
 * Turns a trigger signal into the login request: each value posted to loginTrigger makes
 * loginResult switch to a new LiveData from the repository, which the splash screen observes.
 */
package com.my.app.ui.activity.splash;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.RegisterLogin;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class SplashActivityViewModel extends BaseViewModel<SplashRepository> {

    /**
     * Carries no data; only the fact that a value was posted matters.
     */
    public MutableLiveData<Void> loginTrigger = new MutableLiveData<>();

    public LiveData<ApiResult<RegisterLogin>> loginResult = Transformations.switchMap(loginTrigger, new Function<Void, LiveData<ApiResult<RegisterLogin>>>() {
        @Override
        public LiveData<ApiResult<RegisterLogin>> apply(Void input) {
            return fetchLogin(input);
        }
    });

    private LiveData<ApiResult<RegisterLogin>> fetchLogin(Void input) {
        return repository.loadLoginData();
    }


    @Override
    public SplashRepository createRepository() {
        return new SplashRepository();
    }
}
