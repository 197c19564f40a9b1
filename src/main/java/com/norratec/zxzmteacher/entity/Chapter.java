/*
 * Serializable pair of a chapter name and the list of its section names.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 教材的一章：章名和各节名称（PullPersonService 读写 XML）。
 */
public class Chapter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterName;
	/**
	 * Null until set; the list given to setSection is stored as it is, not copied.
	 */
	private List<String> section;

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public List<String> getSection() {
		return section;
	}

	public void setSection(List<String> section) {
		this.section = section;
	}
}
