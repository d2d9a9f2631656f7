/*
 * Holds the text fields and id of one goods entry, plus three int constants 0, 1 and -1 named
 * current, future and over.
 */
package com.obbetor.robber.bean;

public class GoodsDetail {
    public String goodsTitle;
    public String name;
    public String robbed;
    public String merchantName;
    public String price;
    public String validPeriod;

    public int goodsId;

    public static final int CURRENT = 0;
    public static final int FUTURE = 1;
    public static final int OVER = -1;
}
