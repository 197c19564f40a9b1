/*
 * Mutable serializable record of one organization with fields like those of OrgInfo plus an
 * attendance flag. Only id, name, operatable and attendance have getters; the other fields can be
 * set but not read back through this API.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 老师所在的机构（/AppSvr/MyOrganizations/ 回复 organizations 的一项，逐键填入），用于课表和课程统计。
 * operatable 决定能否在该机构排课、改课，attendance 决定是否弹出考勤。
 */
public class OrgInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//机构 id
	private String name;	//名称
	private String photoURL;	//机构图片
	private String address;	//地址
	/**
	 * float holds about seven significant digits. Near 116 degrees, adjacent values differ by
	 * about 7.6e-6 degrees (under a metre), so a reply value with more decimals is rounded when
	 * stored.
	 */
	private float longitude;	//经度
	private float latitude;	//纬度
	private String telephone;	//电话
	private String contacts;	//联系人
	private String phone;	//联系人手机
	private String introduce;	//简介
	private boolean operatable;	//能否排课、改课
	/**
	 * Defaults to false, like operatable, if never set.
	 */
	private boolean attendance;	//是否考勤

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public boolean isOperatable() {
		return operatable;
	}

	public void setOperatable(boolean operatable) {
		this.operatable = operatable;
	}

	public boolean isAttendance() {
		return attendance;
	}

	public void setAttendance(boolean attendance) {
		this.attendance = attendance;
	}
}
