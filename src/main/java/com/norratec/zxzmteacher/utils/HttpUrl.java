/*
 * Rewrites request URLs when the server.base system property is set, keeping everything from the
 * first slash after the host onward.
 */
package com.norratec.zxzmteacher.utils;

/**
 * 服务器地址：系统属性 server.base（如 http://127.0.0.1:8080）设定时，
 * 请求地址的协议、主机和端口换成它，路径不变；未设定时地址不变
 */
public class HttpUrl {

	public static final int HTTP_PORT = 80;

	public static final String SERVER_BASE = "server.base";

	public static String of(String url) {
		String base = System.getProperty(SERVER_BASE);
		if (base == null || base.length() == 0 || url == null) {
			return url;
		}
		int host = url.indexOf("://");
		if (host < 0) {
			return url;
		}
		int path = url.indexOf('/', host + 3);
		return path < 0 ? base : base + url.substring(path);
	}
}
