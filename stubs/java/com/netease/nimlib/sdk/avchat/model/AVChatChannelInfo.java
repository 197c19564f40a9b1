/*
 * Stand-in for NetEase's NIM AVChat SDK (served, but only a client of NetEase's cloud, which
 * cannot be reached). A created multi-party room (channel).
 */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatChannelInfo {

	private final long timetagMs;

	public AVChatChannelInfo(long timetagMs) {
		this.timetagMs = timetagMs;
	}

	/** 频道创建时间（毫秒） */
	public long getTimetagMs() {
		return timetagMs;
	}
}
