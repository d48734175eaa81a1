/*
 * Serializable holder for one image entry, with every field a string and no parsing or checks.
 * Being Serializable lets instances travel as Intent or Bundle extras, so renaming or retyping
 * fields affects serialized copies.
 */
package com.mivetix.bean;

import java.io.Serializable;

/**
 * 广告图片(首页轮播、商品图片)
 */
public class Adsbean implements Serializable {

	private String goods_id;
	private String img_url;
	private String name;
	private String channel_url;
	/**
	 * Kept as text, so comparing it as a string would place "10" before "9".
	 */
	private String sort_order;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChannel_url() {
		return channel_url;
	}

	public void setChannel_url(String channel_url) {
		this.channel_url = channel_url;
	}

	public String getSort_order() {
		return sort_order;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}
}
