/*
 * Mutable description of one book in a homework: bibliographic fields, two chapter lists, a note,
 * picture keys with their URLs and a voice key with its URL. Only pictureURLs starts with a list.
 * Every other field, including pictures, bookChapters and chapters, is null until set.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业中的一本书及其章节、要点、图片和语音。在页面之间通过 Bundle 传递，所以可序列化；
 * 作为 send_homework_ident 的 sections 由 fastjson 输出。
 */
public class Sections implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	private String bookName;
	private String author;
	private String isbn;
	private String coverURL;
	private String bookPublisher;
	/**
	 * The list setters keep the caller's list itself, so edits made to it afterwards change this
	 * Sections too.
	 */
	private List<String> bookChapters;
	private List<String> chapters;
	private String note;
	/**
	 * Keys and URLs live in separate lists and nothing here keeps their sizes equal, so code that
	 * pairs them by index must check both sizes.
	 */
	private List<String> pictures;	//图片 key
	private List<String> pictureURLs = new ArrayList<String>();	//每个读它的页面都直接取 size()，一本新选的书也须有（空的）列表
	private String voice;	//语音 key
	private String voiceURL;

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getCoverURL() {
		return coverURL;
	}

	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

	public String getBookPublisher() {
		return bookPublisher;
	}

	public void setBookPublisher(String bookPublisher) {
		this.bookPublisher = bookPublisher;
	}

	public List<String> getBookChapters() {
		return bookChapters;
	}

	public void setBookChapters(List<String> bookChapters) {
		this.bookChapters = bookChapters;
	}

	public List<String> getChapters() {
		return chapters;
	}

	public void setChapters(List<String> chapters) {
		this.chapters = chapters;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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
		// Passing null here replaces the starting empty list and brings back the null case that
		// the initializer avoids.
		this.pictureURLs = pictureURLs;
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
}
