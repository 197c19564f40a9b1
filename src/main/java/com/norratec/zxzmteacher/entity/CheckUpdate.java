/*
 * Serializable result of a version check, with plain accessors and no logic.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 版本检查结果（/AppSvr/CheckUpdateA/ 回复逐键填入）。
 * version 为空表示没有新版本；force 为 true 时只能升级、不能取消。
 */
public class CheckUpdate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;	//服务器附带的说明
	private String version;	//新版本号
	private String url;	//安装包下载地址
	private String changeLog;	//更新内容
	/**
	 * A primitive, so a reply that never sets it leaves false and the update stays optional.
	 */
	private boolean force;	//是否强制更新

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns null if setVersion was never called, a case that a check for an empty string alone
	 * does not catch.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
