/*
 * Plain holder that pairs an int id with a name string and an image string.
 */
package com.my.app.bean;

public class CardPackageInfo {
    public int id;
    public String cardPackageName;
    public String image;
}
