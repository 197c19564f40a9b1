/*
 * Carries the phone, password, client type, device version, model and OS and a security code as
 * independent properties with no validation. Any String field may be null, and clientType is 0
 * until set.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 登录、注册验证码和找回密码的请求体（login_ident、back_pass_ident、
 * back_pass_ident_2、back_pass_ident_3）。注册页之间用 Intent 传递，所以可序列化。
 */
public class ReqLoginPack implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	private String userPhone;
	private String password;
	/**
	 * clientType is a primitive int, so an unset value reads as 0 and is never null.
	 */
	private int clientType;
	private String version;
	private String model;
	private String os;
	private String securityCode;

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

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
}
