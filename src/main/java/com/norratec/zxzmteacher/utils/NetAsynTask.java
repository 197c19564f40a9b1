/*
 * Wraps one POST request in an AsyncTask: the callback's beforeTask runs on the UI thread,
 * NetTool.post runs in the background with the first parameter map, and afterTask receives the
 * response on the UI thread. ident and url are fixed at construction, and a null callback throws
 * in onPreExecute.
 */
package com.norratec.zxzmteacher.utils;

import android.os.AsyncTask;

import java.util.Map;

/**
 * 网络请求任务：主线程 beforeTask()，后台 NetTool.post，主线程 afterTask(结果)
 */
public class NetAsynTask extends AsyncTask<Map<String, Object>, Void, String> {

	public interface NetTaskCallback {
		void beforeTask();

		void afterTask(String result);
	}

	private String ident;
	private String url;
	private NetTaskCallback callback;

	public NetAsynTask(String ident, String url, NetTaskCallback callback) {
		this.ident = ident;
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.beforeTask();
	}

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		try {
			// Only the first map is sent. Any exception, including one thrown when execute got no
			// map, becomes an empty-string result, so afterTask cannot tell a failure from an
			// empty response.
			return NetTool.post(ident, url, params[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.afterTask(result);
	}
}
