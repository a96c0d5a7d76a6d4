/*
 * Reads and writes cached text files and bitmaps, either in the app's internal cache directory or
 * under a cache folder on mounted external storage, and reads an asset as UTF-8 text. Callers pass
 * cacheLocation (0 internal, anything else external) and filetype (0 text, 1 image, 2 audio).
 * getCacheFile, write2CacheFile and readCacheFile route each call to the internal or external
 * variant. Each variant gets its directory from getCacheDirPath, appends "/" and the file name,
 * then hands the File to the text or bitmap reader or writer. getFileCacheOnlyFromLocal builds the
 * cache name from a URL and returns content only when that file already exists.
 */
package com.obvifen.paoxiang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.obvifen.paoxiang.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EncodingUtils;

/**
 * 此类为File 信息 工具类
 */
public class FileTool {
	
	protected static HttpGet httpget = null;
	/**
	 * Reads the asset into one buffer sized by available() and decodes it as UTF-8. On any
	 * exception it prints the stack trace and returns an empty string, not null.
	 */
	public static String getFileContentFromAsserts(Context context, String path){
		String result = "";
		try (InputStream in = context.getResources().getAssets().open(path)) {
			int length = in.available();
			byte [] buffer = new byte[length];
			
			in.read(buffer);			
			
			result = EncodingUtils.getString(buffer, "UTF-8");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * First creates the Android/data/<package>/cache chain under the external storage root, one
	 * level at a time, whatever cacheLocation is. cacheLocation 0 returns the context's internal
	 * cache directory and ignores filetype, so internal callers pass -1. cacheLocation 1 picks an
	 * external directory by filetype. Any other cacheLocation, or a filetype outside 0..2 with
	 * location 1, returns null.
	 */
	public static File getCacheDirPath(int cacheLocation, int filetype, Context mContext){
		File result = null;
		File file = null;
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		file = new File(path+"/Android");
		if(!file.exists())
			file.mkdirs();
		file = new File(path+"/Android/data");
		if(!file.exists())
			file.mkdirs();
		file = new File(path+"/Android/data/"+mContext.getPackageName());
		if(!file.exists())
			file.mkdirs();
		file = new File(path+"/Android/data/"+mContext.getPackageName()+"/cache");
		if(!file.exists())
			file.mkdirs();
		
		switch(cacheLocation){
		case 0:
			result = mContext.getCacheDir();
			break;
		case 1:
			switch(filetype){
			case 0://缓存下载的文本文档文件
			{
				// Text files sit directly in the cache folder: the app_root_sd_data_dir string
				// resource, then the package name and "/cache", resolved against the external
				// storage root. This branch does not create that folder.
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(mContext.getString(R.string.app_root_sd_data_dir));
				sbFilePath.append(mContext.getPackageName());
				sbFilePath.append("/cache");
				result = new File(Environment.getExternalStorageDirectory(),sbFilePath.toString());
			}
				break;
			case 1://缓存下载的图片文件
			{
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(mContext.getString(R.string.app_root_sd_data_dir));
				sbFilePath.append(mContext.getPackageName());
				sbFilePath.append("/cache");
				sbFilePath.append(mContext.getString(R.string.app_cache_image_dir));
				// The image and audio branches each add their own resource-defined subfolder and
				// create it if it is missing. This lets callers test it with exists() right away.
				File fileParent = new File(path+sbFilePath.toString());
				if(!fileParent.exists()){
					fileParent.mkdirs();
				}
				result = new File(Environment.getExternalStorageDirectory(),sbFilePath.toString());
			}
				break;
			case 2://缓存下载的音频文件
			{
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(mContext.getString(R.string.app_root_sd_data_dir));
				sbFilePath.append(mContext.getPackageName());
				sbFilePath.append("/cache");
				sbFilePath.append(mContext.getString(R.string.app_cache_audio_dir));
				File fileParent = new File(path+sbFilePath.toString());
				if(!fileParent.exists()){
					fileParent.mkdirs();
				}
				
				result = new File(Environment.getExternalStorageDirectory(),sbFilePath.toString());
			}
				break;
			}
			break;
		}
		
		return result;
	}
	
	/**
	 * Returns only a File handle for the name and does not check that the file exists. On the
	 * external side the handle is null when storage is not mounted or the directory is absent.
	 */
	public static File getCacheFile(int cacheLocation, String fileName, Context mContext, int filetype){
		File result = null;
		//0：应用内部缓存，其它：SD卡
		if(cacheLocation==0)
			result = FileTool.getFileFromAppRomCache(fileName, mContext);
		else
			result = FileTool.getSDCardFile(fileName, mContext, filetype);
			
		return result;
	}
	/**
	 * Returns a String decoded as UTF-8 for filetype 0 and a Bitmap for filetype 1. Filetype 2 or
	 * any other value, unmounted storage, or a missing directory all give null.
	 */
	public static Object readSDCardFile(String fileName, Context mContext, int filetype){
		Object result = null;
		File fileDir = null;
		
		//判断SD卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			fileDir = getCacheDirPath(1, filetype, mContext);			
			//判断App在SD卡上的数据存储目录是否存在
			if(fileDir != null && fileDir.exists()){
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(fileDir.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(fileName);
				
				switch(filetype){
				case 0:
					result = FileTool.readTextFile2String(new File(sbFilePath.toString()), "utf-8");
					break;
				case 1:
					result = FileTool.readImageFile2Bitmap(new File(sbFilePath.toString()));
					break;
				}
			}
		}	
		return result;
	}
	public static File getSDCardFile(String fileName, Context mContext, int filetype){
		File result = null;
		File fileDir = null;
		
		//判断SD卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			fileDir = getCacheDirPath(1, filetype, mContext);			
			//判断App在SD卡上的数据存储目录是否存在
			if(fileDir != null && fileDir.exists()){
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(fileDir.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(fileName);
				
				result = new File(sbFilePath.toString());
			}
		}	
		return result;
	}
	
	/**
	 * Writes only while external storage is mounted; otherwise it does nothing. fileContent must
	 * be a String for filetype 0 and a Bitmap for filetype 1, or the cast throws
	 * ClassCastException; other filetypes write nothing.
	 */
	public static void writeFile2SDCard(String fileName, Object fileContent, Context mContext, int filetype){
		File fileDir = null;
		boolean flag = true;
		
		//判断SD卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			fileDir = getCacheDirPath(1, filetype, mContext);			
			//判断App在SD卡上的数据存储目录是否存在
			if(fileDir != null && !fileDir.exists()){
				flag = fileDir.mkdirs();
				if(!flag){
					Log.e(FileTool.class.getName(), "Create App SD Data Dir Failed!!!");
					return;
				}
			}
			
			if(fileDir != null && fileDir.exists()){
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(fileDir.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(fileName);
				
				switch(filetype){
				case 0:
					FileTool.writeString2TextFile(new File(sbFilePath.toString()), (String)fileContent, "utf-8");
					break;
				case 1:
					FileTool.writeBitmap2ImageFile(new File(sbFilePath.toString()), (Bitmap)fileContent);
					break;
				}
			}
		}		
	}
	
	/**
	 * Internal-cache counterpart of readSDCardFile, with the same filetype dispatch and the same
	 * null results but no storage-mounted check.
	 */
	public static Object readFileFromAppRomCacheDir(String fileName, Context mContext, int filetype){
		Object result = null;
		File fileDir = null;
		
		fileDir = getCacheDirPath(0, -1, mContext);
		if(fileDir != null && fileDir.exists()){
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);
			
			switch(filetype){
			case 0:
				result = FileTool.readTextFile2String(new File(sbFilePath.toString()), "utf-8");
				break;
			case 1:
				result = FileTool.readImageFile2Bitmap(new File(sbFilePath.toString()));
				break;
			}
		}
		
		return result;
	}
	
	public static File getFileFromAppRomCache(String fileName, Context mContext){
		File file = null;
		File fileDir = null;
		
		fileDir = getCacheDirPath(0, -1, mContext);
		if(fileDir != null && fileDir.exists()){
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);			
			file = new File(sbFilePath.toString());
		}
		
		return file;
	}
	
	/**
	 * Internal-cache counterpart of writeFile2SDCard, with the same cast requirements per
	 * filetype.
	 */
	public static void writeFile2AppRomCache(String fileName, Object fileContent, Context mContext, int filetype){
		File fileDir = null;
		boolean flag = true;
		
		fileDir = getCacheDirPath(0, -1, mContext);
		if(fileDir != null && !fileDir.exists()){
			flag = fileDir.mkdirs();
			if(!flag){
				Log.e(FileTool.class.getName(), "Create App Cache Dir Failed!!!");
				return;
			}
		}
		
		if(fileDir != null && fileDir.exists()){
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);
			
			switch(filetype){
			case 0:
				FileTool.writeString2TextFile(new File(sbFilePath.toString()), (String)fileContent, "utf-8");
				break;
			case 1:
				FileTool.writeBitmap2ImageFile(new File(sbFilePath.toString()), (Bitmap)fileContent);
				break;
			}
		}
	}
	
	public static void write2CacheFile(int cacheLocation, String fileName, Object fileContent, Context mContext, int filetype){
		if(cacheLocation == 0)
			writeFile2AppRomCache(fileName, fileContent, mContext, filetype);
		else
			writeFile2SDCard(fileName, fileContent, mContext, filetype);
	}
	
	public static Object readCacheFile(int cacheLocation, String fileName, Context mContext, int filetype){
		Object result = null;
		if(cacheLocation == 0)
			result = readFileFromAppRomCacheDir(fileName, mContext, filetype);
		else
			result = readSDCardFile(fileName, mContext, filetype);
		return result;
	}
	
	/**
	 * 仅从本地缓存获取文件,本地没有缓存时返回null
	 * @param url
	 * @param cacheLocation
	 * @param mContext
	 * @param filetype
	 * @param fileNameSpec
	 * @return 缓存内容,不存在时为null
	 * @throws Exception
	 */
	public static Object getFileCacheOnlyFromLocal(String url, int cacheLocation, Context mContext, int filetype, String fileNameSpec) throws Exception{
		Object result = null;
		
		if(url == null)
			return null;

		// Without fileNameSpec, the name is CommonTool.getMD5Str(url) plus an extension chosen by
		// filetype. With fileNameSpec, that name is used as given and no extension is added.
		String fileName = null;
		if(fileNameSpec==null)
			fileName = CommonTool.getMD5Str(url);
		else
			fileName = fileNameSpec;
		
		if(fileName == null)
			return null;
		
		if(fileNameSpec == null){
			//根据 filetype 区分文件类型 增加访问扩张名(重要)
			switch(filetype){
			case 0:
				fileName = fileName + ".tmp";
				break;
			case 1:
			{
				String fileExtName = "";
				// The extension is .png only when "png" ends the lower-cased URL: "a.PNG" has
				// length 5 and lastIndexOf 2, which equals 5-3, giving .png, while "a.png?w=1"
				// gives .jpg. Filetype 2 gets no extension. writeBitmap2ImageFile uses the same
				// suffix test to pick its compression format.
				if(url.toLowerCase().lastIndexOf("png") == (url.length() - 3))
					fileExtName = ".png";
				else
					fileExtName = ".jpg";
				
				fileName = fileName + fileExtName;
			}
				break;
			}		
		}
		
		File file = getCacheFile(cacheLocation, fileName, mContext, filetype);
		// Checking existence first turns an absent cache entry into a null result instead of a
		// failed read. readCacheFile then rebuilds the same path from the same arguments.
		if(file != null && file.exists()){//本地存在，使用缓存文件
			result = readCacheFile(cacheLocation, fileName, mContext, filetype);
		}

		return result;
	}
	

	
	/**
	 * A null fileContent writes nothing. Otherwise the file is created or overwritten with the
	 * string's bytes in the given encoding, and encoding or I/O errors are logged rather than
	 * thrown.
	 */
	public static void writeString2TextFile(File file,String fileContent,String encoding){
		FileOutputStream outputStream = null;
		if(fileContent!=null){
			try {
				outputStream = new FileOutputStream(file);
				outputStream.write(fileContent.getBytes(encoding));
				outputStream.close();
			} catch (UnsupportedEncodingException e){
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} catch (FileNotFoundException e){
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} catch (IOException e){
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						Log.e(CommonTool.class.getName(), e.getMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the whole file decoded with the given encoding. Because every exception is
	 * swallowed, it returns null when the file is missing or unreadable or the encoding is
	 * unsupported.
	 */
	public static String readTextFile2String(File file,String encoding){
		String fileContent = null;
		InputStream is = null;
		byte[] fileByte = null;
		try {
			is = new FileInputStream(file);
			fileByte = IOUtilsNew.readStream(is);
			fileContent = new String(fileByte,encoding);
		} catch (FileNotFoundException e){
			
		} catch (Exception e){
			
		}
		return fileContent;
	}
	
	/**
	 * Does nothing if either argument is null. A lower-cased path ending in "png", such as
	 * "/x/a.PNG", is written as PNG; anything else, including "a.tmp", is written as JPEG. Both
	 * use quality 100.
	 */
	public static void writeBitmap2ImageFile(File file,Bitmap bitmap){
		if(bitmap!=null && file!=null){
			FileOutputStream os = null;
			String filePath = null;
			try {
				filePath = file.getAbsolutePath().toLowerCase();
				if(filePath.lastIndexOf("png") == (filePath.length() - 3)){
					os = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				}else{
					os = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				}
			} catch (FileNotFoundException e){
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						Log.e(CommonTool.class.getName(), e.getMessage(), e);
					}
				}
			}
		}
	} 
	
	/**
	 * Returns null for a null or missing file, and also when BitmapFactory cannot decode the file.
	 */
	public static Bitmap readImageFile2Bitmap(File file){
		Bitmap result = null;
		if(file!=null && file.exists()){
			result = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		
		return result;
	}
}
