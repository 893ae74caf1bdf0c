/*
 * Plain holder for a reward key, a name and a count that may be null.
 */
package com.my.app.bean;

public class RechargeReward {
    public String rechargeRewardKey;
    public String rechargeRewardName;
    public Integer rechargeRewardNum;
}
