/*
 * Plain holder for a reward key, a name and a count that may be null.
 */
package com.my.app.bean;

public class Reward {
    public String rewardKey;
    public String rewardName;
    public Integer rewardNum;
}
