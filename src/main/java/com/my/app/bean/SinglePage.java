/*
 * A list of Item entries, each with an avatar, a nickname, the text field decription, a date
 * string and three image strings.
 */
package com.my.app.bean;

import java.util.List;

public class SinglePage {
    public List<Item> list;

    public static class Item {
        public String headAvatar;
        public String nickname;
        public String decription;
        public String createDate;
        public String imageOne;
        public String imageTwo;
        public String imageThree;
    }
}
