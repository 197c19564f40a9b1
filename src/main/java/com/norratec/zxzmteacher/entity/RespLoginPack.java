/*
 * Logged-in user's profile plus the attendance window. Every field has a setter, so the object can
 * be built up one value at a time.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 登录回复的内容（/AppSvr/Login/），保存在 YzConstant.respLoginPack。
 * teaBefore/teaAfter 是上课前、后可以考勤的秒数。
 */
public class RespLoginPack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userUuid;
	private String userName;
	private String userPhone;
	/**
	 * sex is a primitive int, so it reads as 0 when unset.
	 */
	private int sex;
	private String iconURL;
	/**
	 * Both values are int seconds, 0 when unset. With teaBefore 600 and teaAfter 300, attendance
	 * runs from 10 minutes before class to 5 minutes after it.
	 */
	private int teaBefore;
	private int teaAfter;

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public int getTeaBefore() {
		return teaBefore;
	}

	public void setTeaBefore(int teaBefore) {
		this.teaBefore = teaBefore;
	}

	public int getTeaAfter() {
		return teaAfter;
	}

	public void setTeaAfter(int teaAfter) {
		this.teaAfter = teaAfter;
	}
}
