/*
 * Getter-only reply object. An omitted code reads as 0 and an omitted albums key leaves the list
 * null, so check both before use.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * /AppSvr/OrganizationAlbums/ 的回复（Gson 解析）：code 为 1 表示成功，albums 为机构的相册列表。
 */
public class RespOrgAlbumsPackBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private List<AlbumInfoBean> albums;

	public int getCode() {
		return code;
	}

	public List<AlbumInfoBean> getAlbums() {
		return albums;
	}
}
