/*
 * Reports whether external storage is currently mounted, the same test FileTool makes before using
 * it.
 */
package com.obvifen.paoxiang.utils;

import android.os.Environment;

/**
 * 
 *检查sdcard是否加载成功或存在
 *
 */
public class SdcardUtils {
	/** sd卡是否存在 **/
	public static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
