/*
 * Stand-in for Umeng push's tag interface (see PushAgent): the result of a tag call.
 */
package com.umeng.message.common.inter;

public interface ITagManager {

	class Result {
		public final String status;
		public final int remain;

		public Result(String status, int remain) {
			this.status = status;
			this.remain = remain;
		}
	}
}
