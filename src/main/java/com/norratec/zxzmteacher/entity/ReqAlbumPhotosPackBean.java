/*
 * Request bean for one album's photos: the client type and user UUID, the album id, and a start
 * index and count. It does not implement Serializable, so it cannot go through Java serialization
 * the way the Serializable beans here can.
 */
package com.norratec.zxzmteacher.entity;

public class ReqAlbumPhotosPackBean {
	private int clientType;
	private String userUuid;
	private int albumId;
	/**
	 * Both ints default to 0, so a request built without setting them carries 0 for the start and
	 * 0 for the count.
	 */
	private int indexBegin;
	private int indexCount;
	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getIndexBegin() {
		return indexBegin;
	}

	public void setIndexBegin(int indexBegin) {
		this.indexBegin = indexBegin;
	}

	public int getIndexCount() {
		return indexCount;
	}

	public void setIndexCount(int indexCount) {
		this.indexCount = indexCount;
	}
}
