/*
 * Getter-only reply object. code reads as 0 and photos as null when the reply omits them, so a
 * missing code never equals 1.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * /AppSvr/AlbumPhotos/ 的回复（Gson 解析）：code 为 1 表示成功，photos 为本页照片。
 */
public class RespAlbumPhotosPackBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private List<PhotoInfoBean> photos;

	public int getCode() {
		return code;
	}

	public List<PhotoInfoBean> getPhotos() {
		return photos;
	}
}
