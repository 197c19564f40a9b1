/*
 * Mutable serializable record for one organization message: ids, organization, title, body, a
 * photo key, announce time and a deletion flag. Each field has a plain getter and setter that
 * neither checks nor converts.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 机构动态消息（FragmentMsg、MsgHuodongActivity）。announceTime 是毫秒时间。
 */
public class MsgContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Two identifiers are kept, a numeric id and a string uuid; setting one does not change the
	 * other.
	 */
	private int id;
	private String uuid;
	private int organizationId;
	private String orgName;
	private String title;
	private String content;
	private String photoKey;
	private long announceTime;
	/**
	 * Held as an int rather than a boolean, so any value is stored as given; callers decide which
	 * values count as deleted.
	 */
	private int isDeleted;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(int organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhotoKey() {
		return photoKey;
	}

	public void setPhotoKey(String photoKey) {
		this.photoKey = photoKey;
	}

	public long getAnnounceTime() {
		return announceTime;
	}

	public void setAnnounceTime(long announceTime) {
		this.announceTime = announceTime;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
}
