/*
 * Wraps the private config preferences file with boolean and string access, plus string lists
 * stored as one count entry and one entry per index. saveArray and getArray share the key_size and
 * key_i naming, and delShared rewrites the whole list from the caller's copy through saveArray.
 */
package com.norratec.zxzmteacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 本机设置和列表（"config" 文件）：开关、提醒时间，以及布置作业时的“最近”“自定义”列表。
 * 列表 key 存成 key_size 和 key_0、key_1…，按顺序保存。
 */
public class SharedPrefsUtil {

	private static final String NAME = "config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putValue(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getValue(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/** 保存整个列表，原来多出的项删掉 */
	public static void saveArray(Context context, List<String> list, String key) {
		SharedPreferences sp = prefs(context);
		SharedPreferences.Editor editor = sp.edit();
		int oldSize = sp.getInt(key + "_size", 0);
		// Entries beyond the new size are removed so old items do not remain; shrinking from 5 to
		// 3 removes key_3 and key_4.
		for (int i = list.size(); i < oldSize; i++) {
			editor.remove(key + "_" + i);
		}
		editor.putInt(key + "_size", list.size());
		for (int i = 0; i < list.size(); i++) {
			editor.putString(key + "_" + i, list.get(i));
		}
		// All removals and puts go into one commit, so the count and the entries change together.
		editor.commit();
	}

	/** 读出列表，放进 list（先清空）并返回它 */
	public static List<String> getArray(Context context, List<String> list, String key) {
		SharedPreferences sp = prefs(context);
		list.clear();
		int size = sp.getInt(key + "_size", 0);
		for (int i = 0; i < size; i++) {
			String item = sp.getString(key + "_" + i, null);
			// Missing entries are skipped, so the result can hold fewer items than the stored
			// size.
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 删掉已保存列表的第 index 项。调用方已从 list 中删掉该项，所以 index 之后的项前移一位，
	 * 即按 list 重新保存。
	 */
	public static void delShared(Context context, String key, int index, List<String> list) {
		saveArray(context, list, key);
	}
}
