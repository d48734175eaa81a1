/*
 * Data holder for one goods line in an order detail, which OrderDetialAdapter reads to fill a row.
 * Unlike in CarGoodsItemBean, quantity here is a string, so the adapter prints it as it is instead
 * of formatting a number.
 */
package com.mivetix.bean;

/**
 * 订单详情商品
 */
public class OrderDetailBean {

	/**
	 * Spelled good_id, unlike goods_id elsewhere, and the accessors follow this spelling.
	 */
	private String good_id;
	private String goods_name;
	private String specification;
	private String ecduo_sku;
	private String price;
	private String quantity;
	private String goods_image;

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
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

	public String getEcduo_sku() {
		return ecduo_sku;
	}

	public void setEcduo_sku(String ecduo_sku) {
		this.ecduo_sku = ecduo_sku;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
}
