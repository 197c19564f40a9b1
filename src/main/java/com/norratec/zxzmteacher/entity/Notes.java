/*
 * Has no fields besides serialVersionUID, so instances hold no data.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 作业备注。WorkNotesActivity 只把它用作列表元素类型，没有人读写它的属性。
 */
public class Notes implements Serializable {

	private static final long serialVersionUID = 1L;
}
