/*
 * Holds the title, text, image URL and link that SharePopupWindow puts into its share intent.
 * Every field starts as null and has a plain getter and setter.
 */
package com.lorvaren.xuanr_preschooledu_leader.share;

/**
 * 分享的内容
 */
public class ShareModel {
	private String title;
	private String text;
	private String imageUrl;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
