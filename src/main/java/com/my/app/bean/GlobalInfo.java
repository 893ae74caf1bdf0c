/*
 * Plain holder for two contact strings and the list of CardType entries.
 */
package com.my.app.bean;

import java.util.List;

public class GlobalInfo {
    public String qq;
    public String qqGroup;
    public List<CardType> cardTypeVoList;
}
