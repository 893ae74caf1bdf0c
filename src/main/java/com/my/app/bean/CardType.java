/*
 * Card type id, label and image; SelectSkinActivity makes one page from each id and one tab from
 * each label.
 */
package com.my.app.bean;

public class CardType {
    public int cardTypeId;
    public String cardType;
    public String image;
}
