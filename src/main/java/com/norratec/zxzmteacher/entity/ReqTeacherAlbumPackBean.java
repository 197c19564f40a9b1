/*
 * Request body for teacher-album calls, with a client type, two uuids and an optional photo id and
 * key that name one photo.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 老师相册的请求体，NetTool TeacherAlbum。
 */
public class ReqTeacherAlbumPackBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int clientType;
	private String userUuid;
	private String uuid;
	/**
	 * photoId is an Integer, so it is null, not 0, until set; photoKey likewise stays null.
	 */
	private Integer photoId;
	private String photoKey;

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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Integer photoId) {
		this.photoId = photoId;
	}

	public String getPhotoKey() {
		return photoKey;
	}

	public void setPhotoKey(String photoKey) {
		this.photoKey = photoKey;
	}
}
