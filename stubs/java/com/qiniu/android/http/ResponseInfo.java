/*
 * Stand-in for Qiniu's Android SDK (served, but only a client of Qiniu's cloud, which cannot be
 * reached and to which the served SDK cannot be pointed elsewhere). How an upload went: the HTTP
 * status (negative for a failure before any answer) and the error text.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

	/** 本地出错：网络不通 */
	public static final int NETWORK_ERROR = -1;
	/** 本地出错：文件读不出 */
	public static final int FILE_ERROR = -3;
	/** 本地出错：参数不对（如没有 token） */
	public static final int INVALID_ARGUMENT = -4;

	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	/** 上传成功（服务器答 200） */
	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
