/*
 * Shop record; distance starts as a fixed placeholder string.
 */
package com.obbetor.robber.bean;

public class MerchantInfo {
    public String allAddress;
    public String city;
    public String address;
    public String telephone;
    public String name;
    public String distance = "测量中……";
}
