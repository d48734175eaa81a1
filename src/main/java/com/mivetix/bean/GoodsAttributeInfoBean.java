/*
 * Leaf of the spec tree: one spec-one and spec-two pair with its price, stock and spec id. Price
 * and stock are kept as strings, so a check such as stock greater than zero has to parse the value
 * first.
 */
package com.mivetix.bean;

/**
 * 单个规格(SKU)
 */
public class GoodsAttributeInfoBean {

	private String spec_1;
	private String spec_2;
	private String fenxiao_price;
	private String stock;
	private String spec_id;

	public String getSpec_1() {
		return spec_1;
	}

	public void setSpec_1(String spec_1) {
		this.spec_1 = spec_1;
	}

	public String getSpec_2() {
		return spec_2;
	}

	public void setSpec_2(String spec_2) {
		this.spec_2 = spec_2;
	}

	public String getFenxiao_price() {
		return fenxiao_price;
	}

	public void setFenxiao_price(String fenxiao_price) {
		this.fenxiao_price = fenxiao_price;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}
}
