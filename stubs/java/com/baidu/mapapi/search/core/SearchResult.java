/*
 * Stand-in for Baidu's map SDK (not served by any registry; its searches are answered by Baidu's
 * servers, which cannot be reached). A search's result: its error state.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	/** 检索结果状态 */
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
