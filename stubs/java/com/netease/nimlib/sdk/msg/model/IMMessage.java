/*
 * Stand-in for NetEase's NIM SDK (served, but only a client of NetEase's cloud, which cannot be
 * reached). A chat message; the app only passes it through interf.ModuleProxy, calling none of
 * its members.
 */
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {
}
