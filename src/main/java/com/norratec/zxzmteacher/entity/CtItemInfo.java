/*
 * Serializable pair of a contest item and one of its sub-items, with that sub-item's fee.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 赛事的一个报名项目（/AppSvr/GetContest/ 回复中的项目和子项目）。
 */
public class CtItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * itemId and subItemId have setters only in this class.
	 */
	private int itemId;	//项目 id
	private String itemName;	//项目名称
	private int subItemId;	//子项目 id
	private String subItemName;	//子项目名称
	/**
	 * An int, 0 until set; no currency or unit is fixed here.
	 */
	private int subItemFee;	//报名费

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setSubItemId(int subItemId) {
		this.subItemId = subItemId;
	}

	public String getSubItemName() {
		return subItemName;
	}

	public void setSubItemName(String subItemName) {
		this.subItemName = subItemName;
	}

	public int getSubItemFee() {
		return subItemFee;
	}

	public void setSubItemFee(int subItemFee) {
		this.subItemFee = subItemFee;
	}
}
