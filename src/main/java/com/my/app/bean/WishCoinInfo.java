/*
 * Two Integer counts, a limit and a current value, either of which may be null.
 */
package com.my.app.bean;

public class WishCoinInfo {
    public Integer receiveMaxLimit;
    public Integer receiveNow;
}
