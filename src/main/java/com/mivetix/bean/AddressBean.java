/*
 * Data holder for one delivery address, with getters and setters and no validation. The region is
 * kept as both an id and a display name, and nothing here checks that the two match.
 */
package com.mivetix.bean;

/**
 * 收货地址
 */
public class AddressBean {

	private String consignee;
	private String phone_mob;
	private String region_id;
	private String region_name;
	private String address;
	/**
	 * An int rather than a boolean, so an unset field reads as 0.
	 */
	private int is_default;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone_mob() {
		return phone_mob;
	}

	public void setPhone_mob(String phone_mob) {
		this.phone_mob = phone_mob;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}
}
