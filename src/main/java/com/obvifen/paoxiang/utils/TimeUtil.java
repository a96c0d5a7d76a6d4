/*
 * Formats a millisecond duration as minutes and seconds with ′ and ″ marks, prefixing hours only
 * when nonzero and dropping leftover milliseconds. 3725000 gives "1:02′05″" and 59000 gives
 * "00′59″".
 */
package com.obvifen.paoxiang.utils;

public class TimeUtil {

	public static String getFormatedTimeMMss(long duration) {
		int totalSeconds = (int)(duration / 1000);
		int hours = totalSeconds / 3600;
		
		int min = (totalSeconds - hours * 3600) / 60;
		int sec = totalSeconds - hours * 3600 - min * 60;
		
		StringBuilder sb = new StringBuilder();
		
		
		if (hours > 0) {
			sb.append(hours).append(":");
		}
		if (min > 0) {
			sb.append(String.format("%02d", min)).append("′");
		} else {
			sb.append("00′");
		}
		sb.append(String.format("%02d", sec)).append("″");
		return sb.toString();
	}
}
