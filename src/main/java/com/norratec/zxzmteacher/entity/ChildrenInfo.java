/*
 * Serializable type with no fields of its own, only a fixed serialization id.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 孩子信息。目前只用作列表元素和成员变量的类型，没有人读写它的属性。
 */
public class ChildrenInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
