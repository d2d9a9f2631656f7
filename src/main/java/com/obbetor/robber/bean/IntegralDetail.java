/*
 * Plain record of one points entry, with getters and setters for name, date, amount, remaining
 * total and type.
 */
package com.obbetor.robber.bean;

public class IntegralDetail {
	private String integralName;  //积分名称
	private String integralDate;  //获得或消费时间
	/**
	 * The amount is an int, while the remaining total below is kept as a String.
	 */
	private int integralValue;    //积分数量
	private String integralValueSum; //剩余积分
	/**
	 * An int tag for how the points were gained; the class gives no meaning to its values.
	 */
	private int type;   //获得积分方式的标记
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getIntegralName() {
		return integralName;
	}
	public void setIntegralName(String integralName) {
		this.integralName = integralName;
	}
	public String getIntegralDate() {
		return integralDate;
	}
	public void setIntegralDate(String integralDate) {
		this.integralDate = integralDate;
	}
	public int getIntegralValue() {
		return integralValue;
	}
	public void setIntegralValue(int integralValue) {
		this.integralValue = integralValue;
	}
	public String getIntegralValueSum() {
		return integralValueSum;
	}
	public void setIntegralValueSum(String integralValueSum) {
		this.integralValueSum = integralValueSum;
	}
}
