/*
 * Teacher profile with identity, contact, education, award, introduction and avatar fields, the
 * ids of the teacher's organisations, a linked student's uuid and name, and a selection flag.
 * Every field has a getter and a setter, so the object can be filled one key at a time and then
 * serialized as a whole. clientType and sex read as 0 when unset, and every reference field starts
 * null.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 老师资料。由 /AppSvr/TeacherInfo/ 等回复逐键填入，也作为修改资料的请求体（fastjson）。
 * flag 是列表中的选中状态；选中的老师列表由 Utils.writeList 写入文件，所以可序列化。
 */
public class TeacherInfo implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	private String userUuid;
	private int clientType;
	private String name;
	private String nickname;
	private String pinyin;
	/**
	 * sex is 0 when unset and then matches neither 1 nor 2.
	 */
	private int sex;	//1 男 2 女
	private String phone;
	private String email;
	private String birthday;
	private String address;
	private String college;
	private String major;
	private String awarded;
	private String introduction;
	/**
	 * iconKey and iconURL are stored separately, and nothing here derives one from the other.
	 */
	private String iconKey;
	private String iconURL;
	/**
	 * setOrgList stores the caller's list itself, so later changes to it show up here, and a null
	 * element throws NullPointerException when unboxed into an int.
	 */
	private List<Integer> orgList;	//所属机构 id
	/**
	 * studentUuid and studentName are independent, so setting one neither clears nor updates the
	 * other.
	 */
	private String studentUuid;
	private String studentName;
	/**
	 * flag is not transient and has the getter isFlag, so both Java serialization and fastjson,
	 * which reads getters, include the selection state along with the profile.
	 */
	private boolean flag;

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getAwarded() {
		return awarded;
	}

	public void setAwarded(String awarded) {
		this.awarded = awarded;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public List<Integer> getOrgList() {
		return orgList;
	}

	public void setOrgList(List<Integer> orgList) {
		this.orgList = orgList;
	}

	public String getStudentUuid() {
		return studentUuid;
	}

	public void setStudentUuid(String studentUuid) {
		this.studentUuid = studentUuid;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
