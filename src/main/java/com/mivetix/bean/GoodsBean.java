/*
 * Data holder for one product, with getters and setters only. Every field is a string, including
 * the ones that hold numbers such as price, stock and counts. Nothing here parses or validates
 * them, so users have to convert the values and allow for null.
 */
package com.mivetix.bean;

/**
 * 商品
 */
public class GoodsBean {

	private String goods_id;
	private String goods_name;
	private String fenxiao_price;
	/**
	 * Spelled virtual_seles, and the accessors use the same spelling, so renaming the field also
	 * changes the public getter and setter names.
	 */
	private String virtual_seles;
	private String default_image;
	private String stock;
	private String up_shelf_num;
	/**
	 * supplier_id and supplier_name are stored independently and never checked against each other.
	 */
	private String supplier_id;
	private String supplier_name;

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

	public String getFenxiao_price() {
		return fenxiao_price;
	}

	public void setFenxiao_price(String fenxiao_price) {
		this.fenxiao_price = fenxiao_price;
	}

	public String getVirtual_seles() {
		return virtual_seles;
	}

	public void setVirtual_seles(String virtual_seles) {
		this.virtual_seles = virtual_seles;
	}

	public String getDefault_image() {
		return default_image;
	}

	public void setDefault_image(String default_image) {
		this.default_image = default_image;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getUp_shelf_num() {
		return up_shelf_num;
	}

	public void setUp_shelf_num(String up_shelf_num) {
		this.up_shelf_num = up_shelf_num;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}
}
