/*
 * Serializable contest record filled key by key from two replies, with accessors and no logic.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 赛事（/AppSvr/ContestList/、/AppSvr/GetContest/ 回复逐键填入）。时间都是秒。
 */
public class ContestInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so it reads 0 until set.
	 */
	private int id;	//赛事 id
	private String title;	//标题
	private String content;	//赛事说明
	private String bannerURL;	//横幅图片
	/**
	 * Seconds as a long; multiply by 1000 for java.util.Date, so 1,600,000,000 s is
	 * 1,600,000,000,000 ms.
	 */
	private long startTime;	//开始时间
	/**
	 * Nothing here checks that endTime comes after startTime.
	 */
	private long endTime;	//结束时间
	/**
	 * Set-only; this class has no getter for it.
	 */
	private String orgName;	//主办机构

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBannerURL() {
		return bannerURL;
	}

	public void setBannerURL(String bannerURL) {
		this.bannerURL = bannerURL;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
