/*
 * Serializable record of one signed-up item, with its fee and the amount already paid.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 已报名的赛事项目（/AppSvr/GetSignedContest/ 回复逐键填入）。
 * 应付金额为 subItemFee - subItemPurch。
 */
public class CtSignedInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemName;	//项目名称
	private String subItemName;	//子项目名称
	private int subItemFee;	//报名费
	/**
	 * Due amount example: a fee of 200 with 50 paid leaves 150; nothing here stops the paid amount
	 * from exceeding the fee, which would make the result negative.
	 */
	private int subItemPurch;	//已付金额

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getSubItemName() {
		return subItemName;
	}

	public void setSubItemName(String subItemName) {
		this.subItemName = subItemName;
	}

	/**
	 * Both amounts are ints that default to 0, so an unset pair gives 0 due.
	 */
	public int getSubItemFee() {
		return subItemFee;
	}

	public void setSubItemFee(int subItemFee) {
		this.subItemFee = subItemFee;
	}

	public int getSubItemPurch() {
		return subItemPurch;
	}

	public void setSubItemPurch(int subItemPurch) {
		this.subItemPurch = subItemPurch;
	}
}
