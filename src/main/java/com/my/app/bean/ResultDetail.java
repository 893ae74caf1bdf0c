/*
 * Holds a single int result flag, which defaults to 0.
 */
package com.my.app.bean;

public class ResultDetail {
    public int isSuccess;
}
