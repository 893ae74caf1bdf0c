/*
 * Plain holder for a status list and flags; isExchangeRed is boxed and alone may be null.
 */
package com.my.app.bean;

import java.util.List;

public class ExchangeInfo {
    public List<Integer> exchangeStatusList;
    public Integer isExchangeRed;
    public int isSyntheticRed;
    public int isReceiveRed;
    public int isHaveExchangeRed;
}
