/*
 * Links each trigger to a repository LiveData through switchMap. Setting a trigger builds a new
 * source LiveData and drops the old one, and its results reach the activity through items,
 * submitResult or rewardInfo. Nothing loads until an output is observed and its trigger has a
 * value.
 */
package com.my.app.ui.activity.prize_information;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.RewardInfo;

import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class PrizeInformationViewModel extends BaseViewModel<PrizeInformationRepository> {
    public MutableLiveData<Void> itemsTrigger = new MutableLiveData<>();
    public LiveData<ApiResult<List<Adapter.Item>>> items;
    public MutableLiveData<JSONObject> submitTrigger = new MutableLiveData<>();
    public LiveData<ApiResult<Boolean>> submitResult;
    public MutableLiveData<Integer> rewardIdTrigger = new MutableLiveData<>();
    public LiveData<ApiResult<RewardInfo>> rewardInfo;

    public PrizeInformationViewModel() {
        // The lambdas touch repository only when a trigger fires, so repository need only be set
        // by the first trigger, not by this constructor.
        items = Transformations.switchMap(itemsTrigger, v -> loadItems(v));
        submitResult = Transformations.switchMap(submitTrigger, object -> submitReward(object));
        rewardInfo = Transformations.switchMap(rewardIdTrigger, integer -> loadRewardInfo(integer));
    }

    private LiveData loadItems(Void v) {
        return repository.loadChannelItems();
    }

    private LiveData submitReward(JSONObject object) {
        return repository.submitReward(object);
    }

    private LiveData loadRewardInfo(Integer integer) {
        return repository.loadRewardInfo(integer);
    }

    @Override
    public PrizeInformationRepository createRepository() {
        return new PrizeInformationRepository();
    }
}
