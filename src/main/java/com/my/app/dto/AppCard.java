/*
 * One card record; boxed fields such as cardId, cardNumNow and syntheticEndTime may be null, while
 * id, isNew, isService and speedup default to 0.
 */
package com.my.app.dto;

public class AppCard {
    public Integer cardId;
    public int id;
    public String name;
    public String picture;
    public Integer cardQuality;
    public Integer cardNumNow;
    public Integer cardNumLimit;
    public Integer isFocus;
    public int isNew;
    public int isService;
    public Integer label;
    public Integer status;
    public int speedup;
    public Long syntheticEndTime;
    // Set on the device when the user picks this card; the server never sends it.
    public boolean select;
}
