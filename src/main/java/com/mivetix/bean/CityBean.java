/*
 * Data holder for a city: its region id and name, plus a nested list of counties, forming the
 * middle level of a region tree with CountyBean below it.
 */
package com.mivetix.bean;

import java.util.List;

/**
 * 城市
 */
public class CityBean {

	private String region_id;
	private String region_name;
	/**
	 * Null until setCounty is called.
	 */
	private List<CountyBean> county;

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

	public List<CountyBean> getCounty() {
		return county;
	}

	public void setCounty(List<CountyBean> county) {
		this.county = county;
	}
}
