/*
 * Read-only view of one cloud-class resource. Gson sets the fields by reflection, so there are no
 * setters and each field name must match its JSON key. An absent id reads as 0 and absent strings
 * as null.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 云课堂的一项资源（ResCloudClass.data 的一项，Gson 解析），点击后经 Bundle 传给详情界面。
 */
public class ResCloudClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//资源 id
	private String title;	//标题
	private String label;	//标签，以中文逗号分隔
	private String mainPicture;	//封面图片
	private String presentation;	//简介

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return label;
	}

	public String getMainPicture() {
		return mainPicture;
	}

	public String getPresentation() {
		return presentation;
	}
}
