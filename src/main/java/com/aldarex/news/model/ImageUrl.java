/*
 * Wraps a single image address string as the only public field of its own type.
 */
package com.aldarex.news.model;

public class ImageUrl {
	/**
	 * 图片地址
	 */
	public String url;
}
