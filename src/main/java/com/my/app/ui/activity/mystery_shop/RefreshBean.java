/*
 * Plain data holder with two int counts and a long end time.
 */
package com.my.app.ui.activity.mystery_shop;

public class RefreshBean {
    public int remainingTimes;
    public int totalTimes;
    public long endTime;
}
