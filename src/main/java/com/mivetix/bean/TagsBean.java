/*
 * A plain holder for one followed category. It pairs a cate_str value with a cate_name label.
 */
package com.mivetix.bean;

/**
 * 关注类目
 */
public class TagsBean {

	private String cate_str;
	private String cate_name;

	public String getCate_str() {
		return cate_str;
	}

	public void setCate_str(String cate_str) {
		this.cate_str = cate_str;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
}
