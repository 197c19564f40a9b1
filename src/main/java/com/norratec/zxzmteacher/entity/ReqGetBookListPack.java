/*
 * Request bean for a book list: client type and user UUID, category and subject codes, a start
 * index and count, and a list of ISBN strings. All are plain accessors with int defaults of 0 and
 * a null list.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

public class ReqGetBookListPack implements Serializable {
	private int clientType;
	private String userUuid;
	/**
	 * category and subject are int codes that stay 0 when unset; their values are not defined in
	 * this class.
	 */
	private int category;
	private int subject;
	private int indexBegin;
	private int indexCount;
	/**
	 * Stored and returned as the same List reference. Java serialization of this bean requires the
	 * list's runtime class to be Serializable.
	 */
	private List<String> booksISBN;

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

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getSubject() {
		return subject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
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

	public List<String> getBooksISBN() {
		return booksISBN;
	}

	public void setBooksISBN(List<String> booksISBN) {
		this.booksISBN = booksISBN;
	}
}
