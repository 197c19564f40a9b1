/*
 * Builds pinyin initials by taking the first letter of each Chinese character's first reading,
 * using pinyin4j's default format.
 */
package com.norratec.zxzmteacher.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音
 */
public class PinyinUtil {

	/**
	 * 拼音首字母，如“王丽” → “wl”；非汉字原样保留
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder head = new StringBuilder();
		// A null str throws here, and an empty one gives an empty string.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			head.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
		}
		return head.toString();
	}
}
