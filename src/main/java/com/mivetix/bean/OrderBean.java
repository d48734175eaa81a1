/*
 * Data holder for one order, with no logic of its own. It holds identifiers, money amounts stored
 * as strings, an invoice field, its goods list and a boolean display flag.
 */
package com.mivetix.bean;

import java.util.List;

/**
 * 订单
 */
public class OrderBean {

	private String order_id;
	private String order_sn;
	private String shipping_fee;
	private String order_amount;
	private String invoice_no;
	/**
	 * Null until setGoods is called, and the list is stored by reference rather than copied.
	 */
	private List<OrderGoodsBean> goods;
	/**
	 * A primitive flag that starts false and is separate from the order data; only setShowGoods
	 * changes it.
	 */
	private boolean showGoods;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getInvoice_no() {
		return invoice_no;
	}

	public void setInvoice_no(String invoice_no) {
		this.invoice_no = invoice_no;
	}

	public List<OrderGoodsBean> getGoods() {
		return goods;
	}

	public void setGoods(List<OrderGoodsBean> goods) {
		this.goods = goods;
	}

	public boolean isShowGoods() {
		return showGoods;
	}

	public void setShowGoods(boolean showGoods) {
		this.showGoods = showGoods;
	}
}
