/*
 * Holds one province from the region data: its id and name, plus the cities under it.
 * AddressEditActivity fills a list of these from the stored region JSON.
 */
package com.mivetix.bean;

import java.util.List;

/**
 * 省份
 */
public class ProvinceBean {

	private String region_id;
	private String region_name;
	private List<CityBean> city;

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

	public List<CityBean> getCity() {
		return city;
	}

	public void setCity(List<CityBean> city) {
		this.city = city;
	}
}
