package com.obvifen.paoxiang.config;

import com.obvifen.paoxiang.models.models.MapType;

/**
 * Compile-time constant map type, fixed at build and never changed at runtime.
 */
public class Configer {
	
	/**默认地图类型*/
	public static final MapType mapType = MapType.AMap;

}
