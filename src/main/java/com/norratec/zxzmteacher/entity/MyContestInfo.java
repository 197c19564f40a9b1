/*
 * Mutable serializable record of one contest the user signed up for: contest id, title, banner
 * link, start and end, item and sub-item, and fee totals.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 我报名的赛事（/AppSvr/MySignedContests/ 回复逐键填入）。时间都是秒。
 */
public class MyContestInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//赛事 id
	private String title;	//标题
	private String bannerURL;	//横幅图片
	/**
	 * Stored as given; no check keeps endTime at or after startTime.
	 */
	private long startTime;	//开始时间
	private long endTime;	//结束时间
	private String itemName;	//项目名称
	/**
	 * Sub-item id and name are set separately, so they stay consistent only if the filler sets
	 * both from the same entry.
	 */
	private int subItemId;	//子项目 id
	private String subItemName;	//子项目名称
	/**
	 * Both fee totals are ints, so they hold whole units only; fractional amounts cannot be stored
	 * here.
	 */
	private int totalFee;	//报名费合计
	private int totalPurch;	//已付合计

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

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getSubItemId() {
		return subItemId;
	}

	public void setSubItemId(int subItemId) {
		this.subItemId = subItemId;
	}

	public String getSubItemName() {
		return subItemName;
	}

	public void setSubItemName(String subItemName) {
		this.subItemName = subItemName;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public void setTotalPurch(int totalPurch) {
		this.totalPurch = totalPurch;
	}
}
