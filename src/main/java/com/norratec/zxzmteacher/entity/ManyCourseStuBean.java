/*
 * Mutable serializable record for one student's purchase of a course: ids and name, a serial
 * number, a handling state, expiry, hour counts, purchase mode, per-lesson cost and a selection
 * flag for list screens. Accessors store values unchanged. The exception is
 * setScheduledHoursString, which parses text into scheduledHours and falls back to 0.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 一对多排课时可选的一个学生购课记录（或一节课上的一个学生）。
 * id 是购课记录 id（排课时作为 shopRecordId 提交）；expireTime 是毫秒，0 表示不限期；
 * 列表和选择界面之间经 Intent 传递，所以可序列化。
 */
public class ManyCourseStuBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//购课记录 id
	private String studentUuid;	//学生 uuid
	private String studentName;	//学生姓名
	private String serialNumber;	//上课书籍
	private int handleType;	//该学生在这节课上的处理状态
	private long expireTime;	//课时到期时间
	/**
	 * Hour counts are separate ints; nothing here derives restedHours from purchasedHours and
	 * passedHours, so each one must be set from the source data.
	 */
	private int purchasedHours;	//购买课时
	private int passedHours;	//已上课时
	private int restedHours;	//剩余课时
	private int scheduledHours;	//已排课时
	private int model;	//购课方式
	private double cost;	//每节课费用
	/**
	 * Screen state carried with the data; because it is part of the serialized form, a selection
	 * survives serialization.
	 */
	private boolean selected;	//是否选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getHandleType() {
		return handleType;
	}

	public void setHandleType(int handleType) {
		this.handleType = handleType;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setPurchasedHours(int purchasedHours) {
		this.purchasedHours = purchasedHours;
	}

	public int getPassedHours() {
		return passedHours;
	}

	public void setPassedHours(int passedHours) {
		this.passedHours = passedHours;
	}

	public int getRestedHours() {
		return restedHours;
	}

	public void setRestedHours(int restedHours) {
		this.restedHours = restedHours;
	}

	public int getScheduledHours() {
		return scheduledHours;
	}

	public void setScheduledHours(int scheduledHours) {
		this.scheduledHours = scheduledHours;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 有的接口把已排课时作为文字给出。空白或不是数字时按 0 计。
	 */
	public void setScheduledHoursString(String scheduledHours) {
		int hours = 0;
		// Null skips parsing and leaves 0.
		if (scheduledHours != null) {
			try {
				// trim lets padded text parse, so " 12 " gives 12; negative text such as "-2"
				// parses to -2 and is stored as is.
				hours = Integer.parseInt(scheduledHours.trim());
			} catch (NumberFormatException e) {
				// Covers "", "abc", "3.5" and values beyond int range such as "3000000000"; each
				// of them stores 0.
				hours = 0;
			}
		}
		this.scheduledHours = hours;
	}
}
