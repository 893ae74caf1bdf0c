/*
 * Plain holder for a single content string, with no behaviour.
 */
package com.my.app.bean;

public class CardRotationContent {
    public String content;
}
