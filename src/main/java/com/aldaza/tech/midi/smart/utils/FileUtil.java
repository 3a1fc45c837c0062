/*
 * Keeps the app's folders on external storage and reads and writes JPEG images and a cache folder
 * there. One instance is created eagerly, and its folder paths are fixed once from the external
 * storage root when the class loads. Each getter creates its folder on demand before returning it.
 */
package com.aldaza.tech.midi.smart.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FileUtil {

	private static FileUtil mFileUtil = new FileUtil();
	private String SDPATH;
	private String pictureDirName;
	private String cacheDirName;
	private String appDirName;
	
	/**
	 * Paths are computed once here, so a later change of the external storage root is not seen.
	 */
	private FileUtil() {
		SDPATH = Environment.getExternalStorageDirectory().getPath();
		pictureDirName = SDPATH + "/kerdersmart/picture";
		cacheDirName = SDPATH + "/kerdersmart/cache"; 
		appDirName = SDPATH + "/kerdersmart/appdownload";
	}
	
	public static FileUtil getInstance() {
		return mFileUtil;
	}
	
	public String getAppDownloadDir() {
		File appF = new File(appDirName);
		if ( !appF.exists() ) {
			appF.mkdirs();
		}
		return appF.getPath();
	}
	
	/**
	 * Writes the bitmap as name.jpg at JPEG quality 90 and returns the compress result; any file
	 * exception yields false.
	 */
	public boolean storeBmpInSD(Bitmap bitmap, String name) {
		File picF = new File(pictureDirName);
		
		if ( !picF.exists() ) {
			picF.mkdirs();
		}
		
		File imageFile = new File(picF, name+".jpg");
        try {
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			return compressed;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return false;
	}
	
	/**
	 * Returns null when name.jpg is missing, cannot be opened, or cannot be decoded.
	 */
	public Bitmap getBitmap(String name) {
		File imageFile = new File(pictureDirName, name+".jpg");
		Bitmap bitmap = null;
		if (imageFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(imageFile);
				try {
					bitmap = BitmapFactory.decodeStream(fis);
				} finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public File getCacheFile() {
		File cacheFile = new File(cacheDirName);
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		return cacheFile;
	}
	
	/**
	 * Builds year, month, day, hour, minute and second as one digit string, padding each part
	 * below 10 with a leading zero; Calendar.MONTH counts from 0, so the third month reads 2 and
	 * is written as "03".
	 */
	public String getSaveIconName() {
		StringBuffer sb = new StringBuffer();
		Calendar c = Calendar.getInstance();
		
		int tmp = c.get(Calendar.YEAR);
		sb.append(tmp);
		
		tmp = c.get(Calendar.MONTH) + 1;
		if (tmp < 10) {
			sb.append(0);
		}
		sb.append(tmp);
		tmp = c.get(Calendar.DATE);
		if (tmp < 10) {
			sb.append(0);
		}
		sb.append(tmp);
		tmp = c.get(Calendar.HOUR_OF_DAY);
		if (tmp < 10) {
			sb.append(0);
		}
		sb.append(tmp);
		tmp = c.get(Calendar.MINUTE);
		if (tmp < 10) {
			sb.append(0);
		}
		sb.append(tmp);
		tmp = c.get(Calendar.SECOND);
		if (tmp < 10) {
			sb.append(0);
		}
		sb.append(tmp);
		
		return sb.toString();
	}
}
