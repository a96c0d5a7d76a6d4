/*
 * Reads a whole stream into bytes by handing it straight to HttpTool.readStream, which does all
 * the work.
 */
package com.obvifen.paoxiang.utils;

import com.obvifen.paoxiang.tools.HttpTool;

import java.io.InputStream;

public class IOUtilsNew {

	/**
	 * 读取整个输入流并关闭它
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		return HttpTool.readStream(inStream);
	}
}
