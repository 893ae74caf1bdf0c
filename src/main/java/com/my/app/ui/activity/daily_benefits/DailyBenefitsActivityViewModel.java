/*
 * Holds a welfare LiveData that refetches on demand: each value set on trigger makes switchMap
 * call loadWelfare, which returns a new repository LiveData and drops the previous one.
 */
package com.my.app.ui.activity.daily_benefits;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.WelfareInfo;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class DailyBenefitsActivityViewModel extends BaseViewModel<DailyBenefitsRepository> {

    public MutableLiveData<Void> trigger = new MutableLiveData<>();
    public LiveData<ApiResult<WelfareInfo>> welfare = Transformations.switchMap(trigger, input -> loadWelfare(input));

    /**
     * The input is unused; trigger carries no data, only the moment to reload.
     */
    private LiveData loadWelfare (Void input) {
        return repository.fetchWelfare();
    }

    @Override
    public DailyBenefitsRepository createRepository() {
        return new DailyBenefitsRepository();
    }
}
