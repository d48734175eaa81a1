/*
 * Groups one store's cart lines in a list, along with a store name, a supplier id, and amount and
 * quantity values, and does no computation of its own.
 */
package com.mivetix.bean;

import java.util.List;

/**
 * 购物车店铺
 */
public class CarItemBean {

	private String store_name;
	/**
	 * Stored apart from goods and never recomputed from it here, so it can disagree with the list
	 * if only one side is updated.
	 */
	private String amount;
	private int quantity;
	private String supplier_id;
	private List<CarGoodsItemBean> goods;

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public List<CarGoodsItemBean> getGoods() {
		return goods;
	}

	public void setGoods(List<CarGoodsItemBean> goods) {
		this.goods = goods;
	}
}
