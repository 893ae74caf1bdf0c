/*
 * Plain holder for three strings: a type name, a name and a picture.
 */
package com.my.app.bean;

public class RewardInfo {
    public String typeName;
    public String name;
    public String picture;
}
