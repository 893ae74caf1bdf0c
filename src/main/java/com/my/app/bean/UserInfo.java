/*
 * The signed-in user's data; wishCoin and isBindingWechatAccount may be null, and UserInfoActivity
 * shows a null wishCoin as 0.
 */
package com.my.app.bean;

public class UserInfo {
    public String accountCode;
    public String nickname;
    public String headAvatar;
    public String inviteImg;
    public Integer wishCoin;
    public int cardNum;
    public Integer isBindingWechatAccount;
}
