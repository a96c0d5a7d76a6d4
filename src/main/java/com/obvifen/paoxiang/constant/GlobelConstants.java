package com.obvifen.paoxiang.constant;

/**
 * 全局变量
 */
public class GlobelConstants {

	/**地图类型，初始值为1*/
	public static volatile int mapType = 1;

}
