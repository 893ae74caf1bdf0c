package com.my.app.ui.activity.prize_information;

import com.my.app.bean.RewardInfo;

import unnamed.ApiClient;
import unnamed.ApiResult;

/**
 * Runs on the AppExecutors thread. It fetches the reward and hands the result back through
 * deliverResult.
 */
class PrizeInformationRepository$3$1 implements Runnable {
    public final PrizeInformationRepository$3 this$0;
    public PrizeInformationRepository$3$1(PrizeInformationRepository$3 this$0) { this.this$0 = this$0; }

    @Override
    public void run() {
        ApiResult<RewardInfo> result = ApiClient.getInstance().fetchRewardInfo(this$0.val$rewardId);
        PrizeInformationRepository$3.deliverResult(this$0, result);
    }
}
