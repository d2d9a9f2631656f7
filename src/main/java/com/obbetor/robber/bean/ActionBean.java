/*
 * Holds one order row for the my-orders list. ActionActivity fills it from the server JSON, and
 * when a row in the first tab is tapped, its three values are passed on to the QR code screen.
 */
package com.obbetor.robber.bean;

/**
 * One robbed goods of the user: its name, valid period and order number.
 */
public class ActionBean {
	private String goodsName;
	private String validPeriod;
	private String orderNo;
	
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getValidPeriod() {
		return validPeriod;
	}
	public void setValidPeriod(String validPeriod) {
		this.validPeriod = validPeriod;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
