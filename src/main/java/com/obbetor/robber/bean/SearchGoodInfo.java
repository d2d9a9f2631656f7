/*
 * One search result; SearchAdapter grays its row when isOver is true.
 */
package com.obbetor.robber.bean;

public class SearchGoodInfo {
    public String url;
    public String merchantName;
    public String goodsName;
    public boolean isOver;

    public int goodsId;
}
