/*
 * Mutable serializable value for one message: author type, text, time and two avatar links, each
 * stored and returned unchanged.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 作业留言中的一条。userType 1 为家长，2 为老师；time 是毫秒，0 表示不显示时间。
 */
public class HomeworkMessageSection implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain int, so it reads 0 until set; no method here checks it against the allowed values.
	 */
	private int userType;	//留言人类型
	private String message;	//留言内容
	private long time;	//留言时间
	/**
	 * Both avatars are kept on every message whatever userType says; choosing which one to show is
	 * left to the reader.
	 */
	private String teacherPic;	//老师头像
	private String parentPic;	//家长头像

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTeacherPic() {
		return teacherPic;
	}

	public void setTeacherPic(String teacherPic) {
		this.teacherPic = teacherPic;
	}

	public String getParentPic() {
		return parentPic;
	}

	public void setParentPic(String parentPic) {
		this.parentPic = parentPic;
	}
}
