/*
 * Holds the default map type and rewrites request URLs so they go to a server named by a system
 * property.
 */
package com.obvifen.paoxiang.config;

import com.obvifen.paoxiang.models.models.MapType;

public class Configer {
	
	/**默认地图类型*/
	public static final MapType mapType = MapType.AMap;

	/**代码中写的这些地址是同一个服务器；带令牌、密码或验证码的请求走 https*/
	private static final String[] SERVER_ADDRESSES = {"http://203.0.113.10", "http://203.0.113.1", "https://203.0.113.10",
			"https://203.0.113.1", "https://www.app.example"};

	/**
	 * 服务器地址设置：系统属性 paoxiang.server（如 http://127.0.0.1:8765）给出时，把请求改发到该地址；
	 * 未设置时使用代码中写的地址。
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("paoxiang.server");
		if (server == null || url == null) {
			return url;
		}
		for (String address : SERVER_ADDRESSES) {
			// Appending a slash stops a shorter address from matching a longer one that begins
			// with it; the matched prefix is replaced by the property value and the path is kept.
			if (url.startsWith(address + "/")) {
				return server + url.substring(address.length());
			}
		}
		return url;
	}

}
