/*
 * Plain holder for one exchange entry, with its quality and its task progress counts.
 */
package com.my.app.bean;

public class ExchangeDetail {
    public int id;
    public String name;
    public String picture;
    public int cardQuality;
    public int taskType;
    public int totalTaskProcess;
    public int processNow;
}
