package com.obvifen.paoxiang.constant;

import com.amap.api.maps.AMap;

/**
 * 全局变量
 */
public class GlobelConstants {

	/**地图类型，初始值为1*/
	public static volatile int mapType = AMap.MAP_TYPE_NORMAL;

}
