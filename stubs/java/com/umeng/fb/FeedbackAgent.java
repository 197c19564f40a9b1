/*
 * Stand-in for Umeng's feedback SDK (com.umeng.fb, not served by any registry; a client of
 * Umeng's cloud, which cannot be reached). The user's feedback conversation with the developers:
 * sync() fetches the developers' new replies, of which there are none here.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	/** 是否允许语音留言 */
	private boolean audioFeedback = true;
	/** 最近一次同步的时间（毫秒），未同步为 0 */
	private long lastSync;

	public FeedbackAgent(Context context) {
	}

	/** 同步会话：取开发者的新回复（此处没有服务器，无新回复） */
	public void sync() {
		lastSync = System.currentTimeMillis();
	}

	/** 关闭语音留言反馈 */
	public void closeAudioFeedback() {
		audioFeedback = false;
	}
}
