/*
 * Getter-only reply. code is 0 and photos null when the reply omits them, so null-check photos
 * even when code is 1.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * /AppSvr/TeacherAlbum/ 的回复（Gson 解析）：code 为 1 表示成功，photos 为老师相册中的照片。
 */
public class RespTeacherAlbumPackBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private List<TePhotoInfo> photos;

	public int getCode() {
		return code;
	}

	public List<TePhotoInfo> getPhotos() {
		return photos;
	}
}
