/*
 * Static string helpers: null and blank checks, whole-string regex checks for mobile numbers and
 * all-Chinese text, length bounds, an MD5 hex digest, and appending an image-resize query to
 * remote image URLs. The three thumbUrl variants differ only in size and all go through thumb,
 * which changes only http(s) URLs that have no query yet.
 */
package com.norratec.zxzmteacher.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串工具类：判空、手机号和姓名校验、MD5、七牛缩略图地址
 */
public class StringUtils {

	/** 中国大陆手机号：1 开头的 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/** 全部是汉字（基本区） */
	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

	/**
	 * 图片走七牛存储，缩略图由七牛的 imageView2 处理参数生成（widget.ViewPagerAdapter 用同样的写法）。
	 * 模式 1：按给定宽高居中裁剪。
	 */
	private static final String THUMB = "?imageView2/1/w/%d/h/%d";

	/**
	 * Private constructor so the class is used only through its static methods.
	 */
	private StringUtils() {
	}

	/** null 或长度为 0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null、空串或只有空白 */
	public static boolean isBlank(String str) {
		// trim strips characters up to U+0020, so a string of only spaces, tabs or newlines is
		// blank; a full-width space (U+3000) is not stripped and counts as content.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isMobile(String str) {
		// matches() must cover the whole input, so "12345678901" passes while the same digits with
		// a trailing space fail.
		return str != null && MOBILE.matcher(str).matches();
	}

	/** 不为空且每个字符都是汉字 */
	public static boolean isChinese(String str) {
		return str != null && CHINESE.matcher(str).matches();
	}

	/** 长度在 [min, max] 之间（含两端），null 为 false */
	public static boolean validateLength(String str, int min, int max) {
		return str != null && str.length() >= min && str.length() <= max;
	}

	/** 32 位小写十六进制 MD5（UTF-8），null 时返回 null */
	public static String getMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops sign extension, so (byte)-1 prints as "ff"; 16 digest
				// bytes give exactly 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked instead of being declared.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 手机上是否安装了包名为 packageName 的应用 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			// The package name is the only input; a NameNotFoundException is what signals that the
			// app is absent.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 列表用的缩略图 */
	public static String thumbUrl(String url) {
		return thumb(url, 200);
	}

	public static String thumbUrl_145(String url) {
		return thumb(url, 145);
	}

	public static String thumbUrl_400(String url) {
		return thumb(url, 400);
	}

	/**
	 * 只给没有参数的网络地址加处理参数；空串、本地路径和已带参数的地址原样返回。
	 */
	private static String thumb(String url, int size) {
		if (isBlank(url) || !url.startsWith("http") || url.contains("?")) {
			return url;
		}
		return url + String.format(THUMB, size, size);
	}
}
