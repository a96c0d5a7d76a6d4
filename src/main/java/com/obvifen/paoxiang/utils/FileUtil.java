/*
 * Copies a file in 8192-byte chunks and reports the outcome as a code: 0 copied, 1 the destination
 * exists and isCover is false, -1 a null path, -2 the source is missing, -3 the source is not a
 * regular file, -4 the source is unreadable. -5 or -6 means the destination is not a file or not
 * writable after creation, and -7 means an IOException or SecurityException during the copy.
 */
package com.obvifen.paoxiang.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件处理工具类
 * 
 */
public class FileUtil {

	/**
	 * 保存文件 如果文件已经存在可以选择是否覆盖
	 * 
	 * @param sourcePath
	 * @param desPath
	 * @param isCover
	 */
	public static int saveFile(String sourcePath, String desPath,
			boolean isCover) throws IOException {
		if (sourcePath == null || desPath == null) {
			return -1;
		}
		File sourceFile = new File(sourcePath);
		if (!sourceFile.exists()) {
			return -2;
		}
		if (!sourceFile.isFile()) {
			return -3;
		}
		if (!sourceFile.canRead()) {
			return -4;
		}
		File desFile = new File(desPath);
		if (desFile.exists()) {/* 如果文件存在 */
			if (isCover) {/* 是否覆盖 */
				desFile.delete();/* 覆盖则删除已经存在的文件 */
			} else {
				return 1;
			}
		}
		// createNewFile, and the close calls in finally, can still throw IOException to the caller
		// instead of returning a code.
		desFile.createNewFile();
		if (!desFile.isFile()) {
			return -5;
		}
		if (!desFile.canWrite()) {
			return -6;
		}
		/* 复制 */
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		int count = 0;
		byte buffer[] = new byte[8192];
		try {
			inputStream = new FileInputStream(sourceFile);/* 源文件输入流 */
			outputStream = new FileOutputStream(desFile);/* 目标文件输出流 */
			while (true) {
				// read returns -1 at end of file, which ends the loop.
				count = inputStream.read(buffer);
				if (count > 0) {
					outputStream.write(buffer, 0, count);
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -7;
		} catch (SecurityException e) {
			e.printStackTrace();
			return -7;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return 0;
	}
}
