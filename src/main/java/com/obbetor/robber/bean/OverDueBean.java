/*
 * Record behind each OverDueAdapter row, exposing merchant name, price, goods name and robbed
 * count through getters and setters.
 */
package com.obbetor.robber.bean;

public class OverDueBean {
	private String commercialName;
	private String goodsprice;
	private String goodsName;
	/**
	 * An int count; OverDueAdapter appends a suffix to it to build the row text.
	 */
	private int RobberedTime;
	
	public String getCommercialName() {
		return commercialName;
	}
	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}
	public String getGoodsprice() {
		return goodsprice;
	}
	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}
	public int getRobberedTime() {
		return RobberedTime;
	}
	public void setRobberedTime(int robberedTime) {
		RobberedTime = robberedTime;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
}
