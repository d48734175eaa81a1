/*
 * Slim product record with just an id, name, image and price, all strings, and no logic. It shares
 * field names with GoodsBean but has no type relation to it, so one cannot be passed where the
 * other is expected.
 */
package com.mivetix.bean;

/**
 * 首页新品
 */
public class GoodsNewListBean {

	private String goods_id;
	private String goods_name;
	private String default_image;
	private String fenxiao_price;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getDefault_image() {
		return default_image;
	}

	public void setDefault_image(String default_image) {
		this.default_image = default_image;
	}

	public String getFenxiao_price() {
		return fenxiao_price;
	}

	public void setFenxiao_price(String fenxiao_price) {
		this.fenxiao_price = fenxiao_price;
	}
}
