/*
 * Plain holder for the Boolean Control, which may be null, an account code and an int flag.
 */
package com.my.app.bean;

public class RegisterLogin {
    public Boolean Control;
    public String accountCode;
    public int isLogout;
}
