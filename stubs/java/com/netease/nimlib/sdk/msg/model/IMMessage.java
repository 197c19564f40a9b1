/*
 * Stand-in for NetEase's NIM SDK (served, but only a client of NetEase's cloud, which cannot be
 * reached). A chat message: interf.ModuleProxy passes it through; ChatActivity shows who sent it,
 * when and what (msg.MsgService keeps them).
 */
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {

	/** The sender's chat account. */
	String getFromAccount();

	/** The text. */
	String getContent();

	/** When it was sent, in milliseconds. */
	long getTime();
}
