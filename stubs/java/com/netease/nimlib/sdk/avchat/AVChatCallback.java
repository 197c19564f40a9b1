/*
 * Stand-in for NetEase's NIM AVChat SDK (served, but only a client of NetEase's cloud, which
 * cannot be reached). The answer to an asynchronous AVChat call, given on the main thread.
 */
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {

	void onSuccess(T result);

	/** 服务器拒绝，code 为错误码（如 417：频道已存在） */
	void onFailed(int code);

	void onException(Throwable exception);
}
