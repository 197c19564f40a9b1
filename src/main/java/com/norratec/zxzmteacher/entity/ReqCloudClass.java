/*
 * Request value with a user uuid, an optional user type and a search keyword, all stored
 * unchanged.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 云课堂列表的请求体，NetTool classInfo_ident。
 */
public class ReqCloudClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userUuid;
	/**
	 * Integer, so it can be left null rather than 0.
	 */
	private Integer userType;
	private String keyWord;

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
}
