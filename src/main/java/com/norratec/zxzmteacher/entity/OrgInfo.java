/*
 * Mutable serializable record of one organization: id, name, photo link, address, coordinates,
 * telephone, contact person and phone, introduction and an operatable flag. Accessors store and
 * return values with no checks; contacts can be set but has no getter.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 老师所在的机构（/AppSvr/MyOrganizations/ 回复 organizations 的一项，逐键填入），经 Bundle 传给机构详情和地图界面。
 */
public class OrgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//机构 id
	private String name;	//名称
	private String photoURL;	//机构图片
	private String address;	//地址
	/**
	 * Coordinates are doubles here, unlike the float pair in OrgInfoBean, so values keep full
	 * double precision when copied in.
	 */
	private double longitude;	//经度
	private double latitude;	//纬度
	/**
	 * telephone and phone are separate fields; setting one does not fill the other.
	 */
	private String telephone;	//电话
	private String contacts;	//联系人
	private String phone;	//联系人手机
	private String introduce;	//简介
	/**
	 * Defaults to false, so an entry whose source never sets it reads as not operatable.
	 */
	private boolean operatable;	//老师能否在该机构排课、改课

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

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIntroduce() {
		return introduce;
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
}
