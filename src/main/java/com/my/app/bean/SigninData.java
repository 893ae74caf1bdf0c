/*
 * Sign-in state with one Item per day, each with its reward and receive flag; all counts are ints
 * and default to 0.
 */
package com.my.app.bean;

import java.util.List;

public class SigninData {
    public int isSign;
    public int signDay;
    public List<Item> list;

    public static class Item {
        public int signDay;
        public int rewardNum;
        public String rewardName;
        public int isReceive;
    }
}
