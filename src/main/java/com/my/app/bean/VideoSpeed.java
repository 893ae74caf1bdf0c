/*
 * Plain holder for two Integer counts, either of which may be null.
 */
package com.my.app.bean;

public class VideoSpeed {
    public Integer videoSpeedNum;
    public Integer videoSpeedNumLimit;
}
