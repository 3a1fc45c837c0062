/*
 * Converts between ints and little-endian byte arrays, and picks a string by locale. The a8Toi
 * wrappers read 2 or 4 bytes through a8Toi. i32Toa8 and i16Toa8 write into the caller's buffer and
 * return the next free index, so writes can be chained.
 */
package com.aldaza.tech.midi.smart.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Tool {
	
	// 小字节序列转换成int，注意--该方法为小字节序列
	public static int a8Toi32(byte[] b) {
		return a8Toi(b,0,4);
	}
	
	// 小字节序列转换成int，注意--该方法为小字节序列
	public static int a8Toi32(byte[] b,int start) {
		return a8Toi(b, start, 4);
	}
	
	// 小字节序列转换成int，注意--该方法为小字节序列 ,16位
	public static int a8Toi16(byte[] b) {
		return a8Toi(b,0,2);
	}
	
	// 小字节序列转换成int，注意--该方法为小字节序列 ,16位
	public static int a8Toi16(byte[] b,int start) {
		return a8Toi(b, start, 2);
	}

	public static int i32Toa8(byte[] b,int start, long data) {
		b[start++] = (byte) (data & 0xFF);
		b[start++] = (byte) (data >> 8 & 0xFF);
		b[start++] = (byte) (data >> 16 & 0xFF);
		b[start++] = (byte) (data >> 24 & 0xFF);
		return start;
	}

	public static int i16Toa8(byte[] b,int start, long data) {
		b[start++] = (byte) (data & 0xFF);
		b[start++] = (byte) (data >> 8 & 0xFF);
		return start;
		
	}

	/**
	 * Walks from the highest byte down, shifting left each time, so b[start] lands lowest; {0x01,
	 * 0x02} with size 2 gives 0x0201 = 513.
	 */
	private static int a8Toi(byte[] b, int start,int size) {
		long ret = 0;
		for (int i = size - 1; i >= 0; i--) {
			ret <<= 8;
			ret |= (short) b[i+start]& 0xFF;
		}
		return (int) ret;
	}
	
	public static String translate(Resources resources,String chinese,String english){

		Configuration config = resources.getConfiguration(); 
		// Only a configuration whose language matches English's language code gets the english
		// text; every other locale gets chinese.
		boolean englishLang = config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage());
		return englishLang ? english : chinese;
	}
}
