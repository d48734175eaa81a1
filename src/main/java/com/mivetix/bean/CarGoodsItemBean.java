/*
 * Data holder for one cart line, with getters and setters and no logic. The price is text while
 * the quantity is an int, so any total has to parse the price first.
 */
package com.mivetix.bean;

/**
 * 购物车商品
 */
public class CarGoodsItemBean {

	private String rec_id;
	private String goods_id;
	private String goods_name;
	private String specification;
	private String price;
	/**
	 * A primitive, so a missing value reads as 0 rather than null.
	 */
	private int quantity;
	private String goods_image;

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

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

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
}
