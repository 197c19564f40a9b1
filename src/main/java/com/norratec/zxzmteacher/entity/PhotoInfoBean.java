/*
 * Read-only through its methods: it has three string getters and no setters or constructor, so an
 * instance made with new keeps all three fields null.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 机构相册中的一张照片（/AppSvr/AlbumPhotos/ 回复中 photos 的一项，Gson 解析）。
 */
public class PhotoInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;	//照片名称
	private String description;	//照片说明
	private String photoURL;	//照片地址

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPhotoURL() {
		return photoURL;
	}
}
