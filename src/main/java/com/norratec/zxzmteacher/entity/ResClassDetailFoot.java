package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 云课堂资源的观看足迹，挂在 ResClassDetailList.resourseFoot 上。
 * 目前没有人读写它的属性；ResClassDetailList 经 Intent 传递，所以它也要可序列化。
 */
public class ResClassDetailFoot implements Serializable {

	private static final long serialVersionUID = 1L;
}
