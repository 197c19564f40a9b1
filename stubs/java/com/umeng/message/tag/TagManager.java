/*
 * Stand-in for Umeng push's TagManager (see PushAgent): keeps the device's tags in memory, as the
 * push cloud that would hold them cannot be reached. Umeng allows 1024 tags a device.
 */
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager implements ITagManager {

	private static final int MAX_TAGS = 1024;

	public interface TCallBack {
		void onMessage(boolean isSuccess, ITagManager.Result result);
	}

	private final Set<String> tags = new LinkedHashSet<String>();

	public void addTags(TCallBack callBack, String... newTags) {
		boolean ok;
		synchronized (tags) {
			ok = tags.size() + newTags.length <= MAX_TAGS;
			if (ok) {
				tags.addAll(Arrays.asList(newTags));
			}
		}
		callBack.onMessage(ok, new Result(ok ? "ok" : "fail", MAX_TAGS - tags.size()));
	}
}
