/*
 * An empty serializable type with no state; instances differ only by identity.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * ReqCourseStudentsPack.photos 的类型（set_room_data_video，参数 select_pic）。
 * 代码里没有读写它的任何属性，所以没有字段。
 */
public class VideoSelectPicBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
