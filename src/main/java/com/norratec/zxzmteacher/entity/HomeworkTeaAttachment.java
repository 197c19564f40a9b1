/*
 * Carries a teacher's comment as text, one voice clip and lists of pictures and videos. Every
 * accessor stores or returns the value unchanged, and lists are kept by reference, so a list
 * changed after setPictures also changes here.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 老师的点评附件：文字、语音、图片、视频。
 * pictures/voice 是上传后的文件 key，pictureURLs/voiceURL 是可访问的地址；字段名即 JSON 键
 * （HomeworkAttachment.homeworks 由 Gson 解析，send_homework_ident 由 fastjson 输出）。
 */
public class HomeworkTeaAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String note;	//文字点评
	private String voice;	//语音 key
	private String voiceURL;	//语音地址
	/**
	 * Nothing ties this list to pictureURLs in length or order; callers that pair them by index
	 * must keep both in step.
	 */
	private List<String> pictures;	//图片 key
	private List<String> pictureURLs;	//图片地址
	private List<String> videos;	//视频地址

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
}
