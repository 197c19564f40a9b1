/*
 * Serializable description of one child, filled field by field through setters and read back
 * through getters.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 家长添加的孩子资料。MyAddBabyActivity 把它放进列表，用 fastjson 按 getter 输出为请求体，
 * 所以每个属性都有 getter，属性名即 JSON 键。
 */
public class Child implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unset fields stay null. fastjson leaves out null values by default, so those keys are
	 * missing from the request body rather than sent as null.
	 */
	private String name;	//姓名
	private String sex;	//性别
	private String birthday;	//生日
	private String school;	//学校
	/**
	 * All six fields, birthday included, are plain strings; no format is checked here.
	 */
	private String personalDocument;	//证件号
	/**
	 * The double U in parentUUid carries into the getter name, so the JSON key keeps that
	 * spelling.
	 */
	private String parentUUid;	//家长 uuid

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPersonalDocument() {
		return personalDocument;
	}

	public void setPersonalDocument(String personalDocument) {
		this.personalDocument = personalDocument;
	}

	public String getParentUUid() {
		return parentUUid;
	}

	public void setParentUUid(String parentUUid) {
		this.parentUUid = parentUUid;
	}
}
