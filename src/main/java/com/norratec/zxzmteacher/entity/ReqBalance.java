/*
 * Request value with eight optional fields shared by several calls: organization id, uuids, an id,
 * user type, watch time, an end flag and a current position.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 机构设置、云课堂课程信息和用户足迹共用的请求体（getOrgSetting、getOrgSettingNew、
 * classInfo_ident1、foot_info_ident）。全部是包装类型，各分支只填自己的字段，其余为 null 不输出。
 */
public class ReqBalance implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed types let a field stay null, which differs from 0; auto-unboxing one of them into an
	 * int throws NullPointerException when it is null.
	 */
	private Integer orgId;
	private String uuid;
	private Integer id;
	private Integer userType;
	private String userUuid;
	private Integer watchTime;
	/**
	 * An Integer rather than a Boolean, so the flag is held as a number and any value is accepted.
	 */
	private Integer isEnd;
	private Integer currentPosition;

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public Integer getWatchTime() {
		return watchTime;
	}

	public void setWatchTime(Integer watchTime) {
		this.watchTime = watchTime;
	}

	public Integer getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(Integer isEnd) {
		this.isEnd = isEnd;
	}

	public Integer getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(Integer currentPosition) {
		this.currentPosition = currentPosition;
	}
}
