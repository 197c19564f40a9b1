package com.norratec.zxzmteacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息已读标记所在的配置（“dongtai”+id → false 表示已读）。
 * 这些标记由 MsgHuodongActivity 和 FragmentMsg 写进 "userInfo"，所以读的也是 "userInfo"。
 */
public class SharedConfig_1 {

	private static final String NAME = "userInfo";

	private final Context context;

	public SharedConfig_1(Context context) {
		this.context = context;
	}

	public SharedPreferences GetConfig() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
