/*
 * Data holder for a category node: an id, a display name, a parent id link and an int level. It
 * also carries a selected flag that CategoryListViewAdapter reads to highlight a row.
 */
package com.mivetix.bean;

/**
 * 分类(数据库缓存)
 */
public class CategoryBean {

	private String cate_id;
	private String cate_name;
	private String parent_id;
	private int level;
	/**
	 * UI state rather than category data; it starts false and changes only through setSelected.
	 */
	private boolean selected;
	private String cate_image_url;

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getCate_image_url() {
		return cate_image_url;
	}

	public void setCate_image_url(String cate_image_url) {
		this.cate_image_url = cate_image_url;
	}
}
