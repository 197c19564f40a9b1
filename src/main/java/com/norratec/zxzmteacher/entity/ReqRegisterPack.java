/*
 * Registration request holding name, name pinyin, phone, password, security code, client type and
 * a recommend code, each set independently with no validation.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 注册的请求体，NetTool register_ident。
 */
public class ReqRegisterPack implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * clientType and recommendCode are primitive ints, so unset ones read as 0; a missing
	 * recommend code cannot be told apart from a code of 0.
	 */
	private int clientType;
	private String userName;
	private String userPhone;
	private String password;
	private String userPinyin;
	private String securityCode;
	private int recommendCode;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserPinyin() {
		return userPinyin;
	}

	public void setUserPinyin(String userPinyin) {
		this.userPinyin = userPinyin;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public int getRecommendCode() {
		return recommendCode;
	}

	public void setRecommendCode(int recommendCode) {
		this.recommendCode = recommendCode;
	}
}
