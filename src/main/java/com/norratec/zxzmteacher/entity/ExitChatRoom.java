/*
 * Request body for leaving a chat room, built through setters. fastjson writes it out through the
 * four getters, whose names give the keys clientType, userUuid, scheduleUuid and valid.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 退出云课堂（聊天室）的请求体，NetTool exit_room_ident。
 * valid 来自参数 is_Live，是 Boolean，未放入时为 null，fastjson 不输出 null 字段。
 */
public class ExitChatRoom implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so it is always written out, as 0 when never set.
	 */
	private int clientType;
	private String userUuid;
	private String scheduleUuid;
	/**
	 * Unlike clientType, this wrapper can be left out of the output.
	 */
	private Boolean valid;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getScheduleUuid() {
		return scheduleUuid;
	}

	public void setScheduleUuid(String scheduleUuid) {
		this.scheduleUuid = scheduleUuid;
	}

	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}
}
