/*
 * Plain holder for one search keyword's id, name and position, all strings, with no parsing or
 * checks, so the setters accept null or any text.
 */
package com.dortazo.mihuo.model;

public class SearchKeyWord {
	private String searchKeyId;
	private String searchKeyName;
	private String searchKeyPos;
	
	
	
	public String getSearchKeyId() {
		return searchKeyId;
	}
	public void setSearchKeyId(String searchKeyId) {
		this.searchKeyId = searchKeyId;
	}
	public String getSearchKeyName() {
		return searchKeyName;
	}
	public void setSearchKeyName(String searchKeyName) {
		this.searchKeyName = searchKeyName;
	}
	public String getSearchKeyPos() {
		return searchKeyPos;
	}
	public void setSearchKeyPos(String searchKeyPos) {
		this.searchKeyPos = searchKeyPos;
	}



}
