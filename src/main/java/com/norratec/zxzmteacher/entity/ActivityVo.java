/*
 * Plain serializable holder of text fields and one float rating, with a getter and setter per
 * field and no logic. Every field stays null, or 0.0f for grade, until its setter runs.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 消息、提醒、宝贝资料和培训机构共用的显示对象（YzConstant.activityVo、tixingList）。
 * WorkDetailActivity 从 Intent 取出，所以可序列化。
 */
public class ActivityVo implements Serializable {

	/**
	 * Fixed, so serialized objects are matched by this value rather than by a hash computed from
	 * the class's members.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String connect;
	private String time;
	/**
	 * time and date are kept as separate strings; nothing here parses or combines them.
	 */
	private String date;
	/**
	 * baby_name keeps an underscore while babyBrithday is camel case; the accessor names follow
	 * each field name exactly.
	 */
	private String baby_name;
	private String babyBrithday;
	private String xuexikemu;	//学习科目
	/**
	 * A float, so a whole-number rating such as 4 reads back as 4.0.
	 */
	private float grade;	//评分
	private String introduce;
	private String personalSM;	//个人说明

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConnect() {
		return connect;
	}

	public void setConnect(String connect) {
		this.connect = connect;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBaby_name() {
		return baby_name;
	}

	public void setBaby_name(String baby_name) {
		this.baby_name = baby_name;
	}

	public String getBabyBrithday() {
		return babyBrithday;
	}

	public void setBabyBrithday(String babyBrithday) {
		this.babyBrithday = babyBrithday;
	}

	public String getXuexikemu() {
		return xuexikemu;
	}

	public void setXuexikemu(String xuexikemu) {
		this.xuexikemu = xuexikemu;
	}

	/**
	 * Returns 0.0f when never set, which looks the same as a rating of zero.
	 */
	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getPersonalSM() {
		return personalSM;
	}

	public void setPersonalSM(String personalSM) {
		this.personalSM = personalSM;
	}
}
