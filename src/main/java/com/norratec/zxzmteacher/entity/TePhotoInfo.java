package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 老师个人相册中的一张照片（/AppSvr/TeacherAlbum/ 回复中 photos 的一项，Gson 解析）。
 * photoId 和 photoKey 在删除照片时回传给服务器。
 */
public class TePhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int photoId;	//照片 id
	private String photoKey;	//文件 key
	private String photoURL;	//照片地址
	private String description;	//照片说明

	public int getPhotoId() {
		return photoId;
	}

	public String getPhotoKey() {
		return photoKey;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public String getDescription() {
		return description;
	}
}
