/*
 * Holds one string of region data and does no parsing of its own.
 */
package com.mivetix.bean;

/**
 * 地区列表原始数据(数据库缓存)
 */
public class DbProvinceBean {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
