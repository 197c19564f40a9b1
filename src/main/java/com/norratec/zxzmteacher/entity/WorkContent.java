/*
 * Holds one row of a homework assignment as a mutable serializable bean: fifteen private fields,
 * each with a plain getter and setter, no validation and no derived values. Setters store exactly
 * what they are given, including null, so callers must fill every field they want sent. Until set,
 * star is false and position is 0. Because the list is serialized through getters, a new field
 * without a getter would be left out of the output.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 作业中的一节内容（教材、章节、知识点、练习要求），附带图片和录音。
 * picture、voice 是上传后的文件 key，imagePath、soundPath 是用来显示和播放的地址（本地路径或 URL）。
 * 发送作业时整张列表交给 fastjson 按 getter 输出，所以 key 也有 getter；position 是界面里的行号。
 */
public class WorkContent implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable after compatible edits to the fields;
	 * changing it stops older serialized data from loading.
	 */
	private static final long serialVersionUID = 1L;

	private int position;	//行号
	private String book;	//教材
	private String chapter;	//章
	private String section;	//节
	private String knowledge;	//知识点
	private String skill1;	//技能一
	private String skill2;	//技能二
	/**
	 * Intensity and count are kept as text, so no numeric range or format is enforced here.
	 */
	private String type;	//练习强度
	private String times;	//练习次数
	private String note;	//注意事项
	private boolean star;	//是否标为重点
	private String picture;	//图片 key
	private String imagePath;	//图片地址
	private String voice;	//录音 key
	private String soundPath;	//录音地址

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getBook() {
		return book;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public String getSkill1() {
		return skill1;
	}

	public void setSkill1(String skill1) {
		this.skill1 = skill1;
	}

	public String getSkill2() {
		return skill2;
	}

	public void setSkill2(String skill2) {
		this.skill2 = skill2;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Named isStar rather than getStar, which bean-style serializers treat as the getter of the
	 * boolean property star.
	 */
	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}
}
