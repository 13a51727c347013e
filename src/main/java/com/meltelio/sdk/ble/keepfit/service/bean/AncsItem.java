/*
 * Mutable holder for one notification record: an id string, two integer category codes and three
 * text fields, filled through the constructor or the setters. No value is checked, so nulls and
 * any int pass through, and each getter returns what was last stored.
 */
package com.meltelio.sdk.ble.keepfit.service.bean;

public class AncsItem {
	private String ancsUid;
	private int categoryId;
	private int subCid;
	private String title;
	private String subtitle;
	private String message;

	/**
	 * Arguments are stored in the order given; title, subtitle and message are all Strings, so the
	 * compiler will not catch them being swapped.
	 */
	public AncsItem(String ancsUid, int categoryId, int subCid, String title,
			String subtitle, String message) {
		super();
		this.ancsUid = ancsUid;
		this.categoryId = categoryId;
		this.subCid = subCid;
		this.title = title;
		this.subtitle = subtitle;
		this.message = message;
	}

	public String getAncsUid() {
		return ancsUid;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getMessage() {
		return message;
	}

	public int getSubCid() {
		return subCid;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setAncsUid(String ancsUid) {
		this.ancsUid = ancsUid;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSubCid(int subCid) {
		this.subCid = subCid;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
