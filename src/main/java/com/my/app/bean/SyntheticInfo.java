/*
 * Declares no fields, so an instance carries no data beyond its type.
 */
package com.my.app.bean;

public class SyntheticInfo {
}
