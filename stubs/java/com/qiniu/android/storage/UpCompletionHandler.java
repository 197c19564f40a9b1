/*
 * Stand-in for Qiniu's Android SDK (served, but only a client of Qiniu's cloud, which cannot be
 * reached). Told on the main thread when an upload ends.
 */
package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

public interface UpCompletionHandler {

	/**
	 * @param key 存储的 key（成功时为服务器给的 key）
	 * @param info 结果
	 * @param response 服务器答的 JSON（如 {"key":…, "hash":…}）；没有 JSON 答复时为 null
	 */
	void complete(String key, ResponseInfo info, JSONObject response);
}
