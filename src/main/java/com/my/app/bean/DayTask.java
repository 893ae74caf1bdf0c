/*
 * Plain holder for one daily task, with its status and its int progress counts.
 */
package com.my.app.bean;

public class DayTask {
    public int id;
    public String taskName;
    public String taskDesc;
    public String taskIcon;
    public int taskStatus;
    public int progressNow;
    public int totalProgress;
}
