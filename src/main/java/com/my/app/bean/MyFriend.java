/*
 * One friend's avatar and nickname, as the friend list Adapter binds them.
 */
package com.my.app.bean;

public class MyFriend {
    public String headAvatar;
    public String nickname;
}
