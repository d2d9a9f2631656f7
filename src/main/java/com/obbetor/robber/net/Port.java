package com.obbetor.robber.net;

public class Port {
    // 基路径
	 public static String BaseUrl = "http://203.0.113.10:8080/wb/" ;
	 public static String ImgUrl = "http://203.0.113.10:8080/";
}
