/*
 * Serializable attachment record holding a note, one voice clip, and lists of pictures, videos and
 * homework entries. Each getter returns the stored field, and each setter stores the given
 * reference, so a list set here is shared with the caller.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 作业的附件：老师的点评（attachment）或家长的反馈（feedback）。
 * pictures、voice 是上传后的文件 key，pictureURLs、voiceURL 是可访问的地址；
 * homeworks 是老师为一对多作业另外布置的各份作业。各列表在设置之前为 null。
 */
public class HomeworkAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String note;	//文字
	/**
	 * voice and voiceURL are independent of each other; either may be null.
	 */
	private String voice;	//语音 key
	private String voiceURL;	//语音地址
	/**
	 * pictures and pictureURLs are separate lists; nothing here keeps their sizes or order in
	 * step.
	 */
	private List<String> pictures;	//图片 key
	private List<String> pictureURLs;	//图片地址
	/**
	 * Holds addresses directly, with no separate key list.
	 */
	private List<String> videos;	//视频地址
	private List<HomeworkTeaAttachment> homeworks;	//老师布置的作业

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getVoiceURL() {
		return voiceURL;
	}

	public void setVoiceURL(String voiceURL) {
		this.voiceURL = voiceURL;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

	public List<String> getPictureURLs() {
		return pictureURLs;
	}

	public void setPictureURLs(List<String> pictureURLs) {
		this.pictureURLs = pictureURLs;
	}

	public List<String> getVideos() {
		return videos;
	}

	public void setVideos(List<String> videos) {
		this.videos = videos;
	}

	public List<HomeworkTeaAttachment> getHomeworks() {
		return homeworks;
	}

	public void setHomeworks(List<HomeworkTeaAttachment> homeworks) {
		this.homeworks = homeworks;
	}
}
