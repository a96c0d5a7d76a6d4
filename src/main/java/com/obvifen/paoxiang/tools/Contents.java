/*
 * Holds GPS update intervals in milliseconds as mutable static settings.
 */
package com.obvifen.paoxiang.tools;

public class Contents {
	/**
	 * 更新GPS运动的间隔(毫秒)
	 */
	public static int TIME_INTERVAL_UPDATE_GPS_RUNNING = 2000;
	/**
	 * 检测GPS更新间隔(毫秒)
	 */
	public static int TIME_INTERVAL_UPDATE_GPS_CHECK = 2000;
}
