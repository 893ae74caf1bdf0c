package com.my.app.ui.activity.prize_information;

import androidx.lifecycle.LiveData;

import com.my.app.bean.RewardInfo;

import unnamed.ApiResult;
import unnamed.AppExecutors;

/**
 * Reward-info LiveData. The fetch starts on every activation, so the info is loaded again whenever
 * an observer becomes active.
 */
class PrizeInformationRepository$3 extends LiveData<ApiResult<RewardInfo>> {
    public final PrizeInformationRepository this$0;
    public final Integer val$rewardId;
    public PrizeInformationRepository$3(PrizeInformationRepository this$0, Integer val$rewardId) {
        this.this$0 = this$0;
        this.val$rewardId = val$rewardId;
    }

    @Override
    public void onActive() {
        AppExecutors.getInstance().execute(new PrizeInformationRepository$3$1(this));
    }

    /**
     * The runnable lives outside LiveData's package, so it cannot reach the protected postValue
     * directly. postValue is used because it may be called off the main thread.
     */
    @SuppressWarnings("unchecked")
    public static void deliverResult(PrizeInformationRepository$3 prizeInformationRepository$3, Object obj) {
        prizeInformationRepository$3.postValue((ApiResult<RewardInfo>) obj);
    }
}
