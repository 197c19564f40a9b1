/*
 * Stand-in for Umeng push's PushAgent. The served AAR (com.umeng.sdk:push:4.2.0) does not load
 * under Robolectric: its classes fail verification ("VerifyError: Expecting a stackmap frame",
 * PushAgent.<init>), and its push cloud cannot be reached from here. Only the members the app
 * calls: one agent per process, holding the device's tags.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {

	private static PushAgent instance;

	private final TagManager tagManager = new TagManager();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public TagManager getTagManager() {
		return tagManager;
	}
}
