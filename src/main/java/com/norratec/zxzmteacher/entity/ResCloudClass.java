/*
 * Wrapper for the cloud-class list reply. Gson leaves data null when the reply has no data key, so
 * check it before iterating.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 云课堂资源列表（/app/resourse/getResourseListByOrgId 的回复，Gson 解析）。
 */
public class ResCloudClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ResCloudClassInfo> data;

	public List<ResCloudClassInfo> getData() {
		return data;
	}
}
