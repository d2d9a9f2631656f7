/*
 * Server URLs: ImgUrl comes from the robber.server property, and BaseUrl is its wb/ subpath, fixed
 * when the class loads.
 */
package com.obbetor.robber.net;

public class Port {
    // 基路径
	 // 服务器根地址取自设置 robber.server
	 public static String ImgUrl = System.getProperty("robber.server", "http://203.0.113.10:8080/");
	 public static String BaseUrl = ImgUrl + "wb/" ;
}
