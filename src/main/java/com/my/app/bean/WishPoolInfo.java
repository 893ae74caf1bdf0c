/*
 * Four int card counts, a remaining package count and two AppCard lists, the second holding the
 * super pool cards.
 */
package com.my.app.bean;

import com.my.app.dto.AppCard;

import java.util.List;

public class WishPoolInfo {
    public int superCard;
    public int rareCard;
    public int preciousCard;
    public int normalCard;
    public int remainCardPackageNum;
    public List<AppCard> wishPollCardVoList;
    public List<AppCard> wishSuperPollCardVoList;
}
