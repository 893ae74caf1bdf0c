/*
 * Wraps a list of AppCard objects in a plain holder with no logic.
 */
package com.my.app.bean;

import com.my.app.dto.AppCard;

import java.util.List;

public class AppCardListResult {
    public List<AppCard> list;
}
