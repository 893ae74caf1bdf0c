/*
 * Holds the turntable info for the prize pool screen and reloads it from the repository whenever a
 * value is posted to triggerLiveData.
 */
package com.my.app.ui.activity.lucky_prize_pool;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.TurntableInfo;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class LuckyPrizePoolActivityViewModel extends BaseViewModel<LuckyPrizePoolRepository> {

    public MutableLiveData<Void> triggerLiveData;
    public LiveData<ApiResult<TurntableInfo>> turntableInfo;

    public LuckyPrizePoolActivityViewModel(){
        triggerLiveData = new MutableLiveData<>();
        // Each value posted to the trigger loads the turntable info again
        turntableInfo = Transformations.switchMap(triggerLiveData, v -> fetchTurntableInfo(v));
    }

    /**
     * Returns a new LiveData from the repository on each trigger, and switchMap stops following
     * the previous one.
     */
    private LiveData fetchTurntableInfo(Void v){
        return repository.loadTurntableInfo();
    }

    @Override
    public LuckyPrizePoolRepository createRepository() {
        return new LuckyPrizePoolRepository();
    }
}
