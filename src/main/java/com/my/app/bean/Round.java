/*
 * Holds one roundData string; TurntableInfo keeps a list of these.
 */
package com.my.app.bean;

public class Round {
    public String roundData;
}
