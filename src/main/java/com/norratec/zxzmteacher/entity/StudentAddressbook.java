/*
 * One address-book student with uuid, name, chat id, avatar and description, all Strings that stay
 * null until their setters run.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 通讯录中的一个学生（/AppSvr/MyStudentsChat/ 回复逐键填入）。
 */
public class StudentAddressbook implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * uuid and description are only written here; name, chatId and iconURL are both written and
	 * read.
	 */
	private String uuid;	//学生 uuid
	private String name;	//姓名
	private String chatId;	//聊天账号
	private String iconURL;	//头像
	private String description;	//说明

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
