/*
 * Loads the seven-day sign-in data on demand. switchMap maps each post to trigger to a fresh
 * repository LiveData, and signinResult follows only the latest one, so a late reply from an older
 * load is dropped.
 */
package com.my.app.ui.activity.signin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.SigninData;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

/**
 * 七日签到 VM
 */
public class SigninActivityViewModel extends BaseViewModel<SigninRepository> {

    /**
     * The posted value is never read; each post loads the sign-in data again.
     */
    public MutableLiveData<Void> trigger;
    public LiveData<ApiResult<SigninData>> signinResult;

    public SigninActivityViewModel() {
        trigger = new MutableLiveData<>();
        signinResult = Transformations.switchMap(trigger, v -> loadSigninData(v));
    }

    /**
     * Ignores v; the new repository LiveData returned on every call is what makes each trigger
     * fetch again.
     */
    private LiveData loadSigninData(Void v) {
        return repository.getSigninData();
    }

    @Override
    public SigninRepository createRepository() {
        return new SigninRepository();
    }
}
