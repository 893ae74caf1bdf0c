/*
 * Plain holder that pairs an account code with an image URL string.
 */
package com.my.app.bean;

public class InviteImgInfo {
    public String accountCode;
    public String inviteImgUrl;
}
