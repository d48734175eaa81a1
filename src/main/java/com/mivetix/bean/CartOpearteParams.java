/*
 * Bundles the inputs of a single cart change into one mutable object. Because it holds a reference
 * to an Android View, keeping an instance longer than its screen also keeps that view in memory.
 */
package com.mivetix.bean;

import android.view.View;

/**
 * 购物车操作参数
 */
public class CartOpearteParams {

	/**
	 * pos and g_pos are two separate int indexes with no bounds checks, and both default to 0.
	 */
	private int pos;
	private int g_pos;
	private String rec_id;
	private int goods_num;
	private String goods_price;
	private View goods_view;
	private boolean addNum;

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getG_pos() {
		return g_pos;
	}

	public void setG_pos(int g_pos) {
		this.g_pos = g_pos;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public View getGoods_view() {
		return goods_view;
	}

	public void setGoods_view(View goods_view) {
		this.goods_view = goods_view;
	}

	public boolean isAddNum() {
		return addNum;
	}

	public void setAddNum(boolean addNum) {
		this.addNum = addNum;
	}
}
