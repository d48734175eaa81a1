/*
 * Top of a two-level spec tree. It holds the names of spec one and spec two, plus a list whose
 * entries each hold one spec-one value with its spec-two options.
 */
package com.mivetix.bean;

import java.util.List;

/**
 * 商品规格
 */
public class GoodsAttributeBean {

	private String spec_1_name;
	private String spec_2_name;
	private List<GoodsAttributeListBean> list;

	public String getSpec_1_name() {
		return spec_1_name;
	}

	public void setSpec_1_name(String spec_1_name) {
		this.spec_1_name = spec_1_name;
	}

	public String getSpec_2_name() {
		return spec_2_name;
	}

	public void setSpec_2_name(String spec_2_name) {
		this.spec_2_name = spec_2_name;
	}

	public List<GoodsAttributeListBean> getList() {
		return list;
	}

	public void setList(List<GoodsAttributeListBean> list) {
		this.list = list;
	}
}
