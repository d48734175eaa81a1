/*
 * A plain holder for one listed goods item: its id, name, default image, fenxiao_price, and the
 * if_show and closed flags. Every value is kept as a String, so nothing is parsed or checked here.
 */
package com.mivetix.bean;

/**
 * 上架商品
 */
public class UpGoodsBean {

	private String goods_id;
	private String goods_name;
	private String default_image;
	private String fenxiao_price;
	/**
	 * This flag is stored as text rather than a boolean, so whatever string is given to the setter
	 * is returned unchanged.
	 */
	private String if_show;
	private String closed;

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

	public String getIf_show() {
		return if_show;
	}

	public void setIf_show(String if_show) {
		this.if_show = if_show;
	}

	public String getClosed() {
		return closed;
	}

	public void setClosed(String closed) {
		this.closed = closed;
	}
}
