/*
 * Holds the display data for one goods introduction: picture url, names, three message lines,
 * merchant details, robbed count and times.
 */
package com.obbetor.robber.bean;

public class GoodsIntroduce {
    public String picUrl;
    public String goodsName;
    public String goodsTitle;
    public String message1;
    public String message2;
    public String message3;
    public String merchantName; //商户名
    public int robbedTimes; //已抢张数
    public String validTime;  //截至日期
    public String introduce;
    public String merchantAddress = null;  //商户地址，可能为空
    public String useTime;  //可使用时间
}
