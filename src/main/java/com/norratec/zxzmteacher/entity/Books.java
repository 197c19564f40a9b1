/*
 * Serializable textbook record filled from two sources: the descriptive fields and the two URLs
 * come from one, and bookName and chapters from the other. There is no logic; each getter returns
 * the field as stored.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 教材。name/author/press/isbn/coverURL/fileURL 来自教材接口，
 * bookName/chapters 来自本地 XML（PullPersonService）。
 */
public class Books implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String author;
	private String press;
	private String isbn;
	private String coverURL;
	private String fileURL;
	/**
	 * Kept apart from name, so the two can differ for the same book.
	 */
	private String bookName;
	/**
	 * Null until setChapters runs; setChapters keeps the caller's list itself, so later changes to
	 * that list show through getChapters.
	 */
	private List<Chapter> chapters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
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

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public List<Chapter> getChapters() {
		return chapters;
	}

	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}
}
