/*
 * Data holder for one goods line inside an OrderBean list, with getters and setters only. It
 * carries price and original_price as separate strings, and nothing here compares them or computes
 * a discount. Quantity is also a string, so any total needs parsing first.
 */
package com.mivetix.bean;

/**
 * 订单商品
 */
public class OrderGoodsBean {

	private String goods_name;
	private String price;
	private String original_price;
	private String quantity;
	private String specification;
	private String goods_image;

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
}
