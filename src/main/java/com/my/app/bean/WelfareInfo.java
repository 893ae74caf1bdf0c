/*
 * The current level and counters, plus one WelfareListVo per level with its own counts and two
 * Reward lists. The top-level inviteNum is an int, but each WelfareListVo's inviteNum is an
 * Integer and may be null.
 */
package com.my.app.bean;

import java.util.List;

public class WelfareInfo {
    public int level;
    public int isReceiveDayReward;
    public long nextReceiveTime;
    public int loginDayNum;
    public int watchVideoNum;
    public int inviteNum;
    public List<WelfareListVo> welfareListVos;

    public static class WelfareListVo {
        public int level;
        public int isReceiveLevelReward;
        public int loginDayNum;
        public int watchVideoNum;
        public Integer inviteNum;
        public List<Reward> levelRewardList;
        public List<Reward> dayRewardList;
    }
}
