/*
 * Stand-in for NetEase's NIM AVChat SDK (served as avchat/basesdk 3.2.0, but those only talk to
 * NetEase's cloud, which cannot be reached). Rooms are kept in memory for the life of the
 * process: creating a room with a new name succeeds, creating one whose name exists fails with
 * 417, as the cloud answers. Callbacks come on the main thread, after the call returns.
 */
package com.netease.nimlib.sdk.avchat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;

public class AVChatManager {

	/** 频道已存在 */
	private static final int CHANNEL_EXISTS = 417;
	/** 频道名不合法（空） */
	private static final int BAD_NAME = 414;

	/** 音视频需要的权限 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
	};

	private static final AVChatManager INSTANCE = new AVChatManager();

	private final Handler main = new Handler(Looper.getMainLooper());
	/** 频道名 → 创建时的扩展信息 */
	private final Map<String, String> rooms = new HashMap<String, String>();

	private AVChatManager() {
	}

	public static AVChatManager getInstance() {
		return INSTANCE;
	}

	/** 还没授予的音视频权限（为空表示都有了） */
	public static List<String> checkPermission(Context context) {
		List<String> missed = new ArrayList<String>();
		for (String p : PERMISSIONS) {
			if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				missed.add(p);
			}
		}
		return missed;
	}

	/**
	 * 创建多人音视频频道。
	 *
	 * @param roomName 频道名
	 * @param extraMessage 扩展信息
	 */
	public void createRoom(String roomName, String extraMessage, final AVChatCallback<AVChatChannelInfo> callback) {
		final int code;
		final AVChatChannelInfo info;
		synchronized (rooms) {
			if (roomName == null || roomName.length() == 0) {
				code = BAD_NAME;
				info = null;
			} else if (rooms.containsKey(roomName)) {
				code = CHANNEL_EXISTS;
				info = null;
			} else {
				rooms.put(roomName, extraMessage);
				code = 200;
				info = new AVChatChannelInfo(System.currentTimeMillis());
			}
		}
		if (callback == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (info != null) {
					callback.onSuccess(info);
				} else {
					callback.onFailed(code);
				}
			}
		});
	}
}
