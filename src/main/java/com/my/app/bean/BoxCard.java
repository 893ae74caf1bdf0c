/*
 * Plain holder for one box card; every Integer field may be null.
 */
package com.my.app.bean;

public class BoxCard {
    public Integer id;
    public Integer gold;
    public Integer loginDay;
    public String icon;
    public String name;
    public Integer ifUnlock;
    public Integer style;
}
