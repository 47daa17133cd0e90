package com.rentavio.guidecoc.widgets;

/**
 * One entry of the categories setting: the name shown in the list and the feed or page URL.
 */
public class CategoryItem {
	/**
	 * Public and not final: both fields can change after construction.
	 */
	public String name;
	public String url;

	public CategoryItem(String name, String url) {
		this.name = name;
		this.url = url;
	}
}
