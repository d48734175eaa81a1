/*
 * One name and value text pair, which GoodsParameterAdapter shows as the two columns of a row.
 */
package com.mivetix.bean;

/**
 * 商品参数
 */
public class GoodsParamaterBean {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
