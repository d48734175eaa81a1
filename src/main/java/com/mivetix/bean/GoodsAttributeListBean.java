/*
 * Middle level of the spec tree: one spec-one value and the list of leaf entries that share it.
 */
package com.mivetix.bean;

import java.util.List;

/**
 * 规格一及其规格二列表
 */
public class GoodsAttributeListBean {

	private String spec_1;
	private List<GoodsAttributeInfoBean> list;

	public String getSpec_1() {
		return spec_1;
	}

	public void setSpec_1(String spec_1) {
		this.spec_1 = spec_1;
	}

	public List<GoodsAttributeInfoBean> getList() {
		return list;
	}

	public void setList(List<GoodsAttributeInfoBean> list) {
		this.list = list;
	}
}
