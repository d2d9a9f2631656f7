/*
 * Links a goods id to a picture url and content text.
 */
package com.obbetor.robber.bean;

public class OnFocusDetail {
    public int goodsId;
    public String picUrl;
    public String content;
}
