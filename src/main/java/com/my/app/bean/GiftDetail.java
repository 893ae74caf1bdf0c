/*
 * Plain holder for one gift with its AppCard list in syntheticCardList; the boxed fields may be
 * null, while the int fields default to 0.
 */
package com.my.app.bean;

import com.my.app.dto.AppCard;

import java.util.List;

public class GiftDetail {
    public Integer id;
    public int flowId;
    public String name;
    public String picture;
    public Integer cardQuality;
    public Integer cardNumNow;
    public Integer status;
    public int speedup;
    public Long syntheticEndTime;
    public String probability;
    public List<AppCard> syntheticCardList;
}
