/*
 * Holds the wheel's Item list, each a reward string and a picture, plus a list of Round entries.
 */
package com.my.app.bean;

import java.util.List;

public class TurntableInfo {
    public List<Item> turntableListVoList;
    public List<Round> roundListVos;

    public static class Item {
        public String reward;
        public String picture;
    }
}
