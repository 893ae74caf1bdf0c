/*
 * Plain holder for four int card counts, each 0 unless set.
 */
package com.my.app.bean;

public class MineCardInfo {
    public int normalCardNum;
    public int preciousCardNum;
    public int rareCardNum;
    public int superCardNum;
}
