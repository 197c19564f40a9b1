package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 机构相册（/AppSvr/OrganizationAlbums/ 回复中 albums 的一项，Gson 解析，字段名即 JSON 键）。
 */
public class AlbumInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//相册 id，取照片时作为 albumId
	private String name;	//相册名称

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
