/*
 * Request value with a client type, the user's uuid and phone, current and new password, new phone
 * and a security code. Each caller fills the fields its call needs, and string fields left unset
 * stay null.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 密码和手机号相关的请求体：检查原密码、修改密码、修改手机号
 * （check_password_ident、changePassIdent、change_phone_ident）。
 */
public class ReqCheckPasswordPack implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int, so unlike the string fields it is never null and reads 0 until set.
	 */
	private int clientType;
	private String userUuid;
	private String userPhone;
	private String password;
	private String newPassword;
	/**
	 * Held apart from userPhone, so a phone change can carry both the current and the new number.
	 */
	private String newPhone;
	private String securityCode;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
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

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPhone() {
		return newPhone;
	}

	public void setNewPhone(String newPhone) {
		this.newPhone = newPhone;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
}
