/*
 * A plain holder for one search filter value. It keeps a display name vname together with the ids
 * pid and vid, all set and read through its accessors.
 */
package com.mivetix.bean;

/**
 * 搜索筛选值
 */
public class SearchSelectBean {

	private String vname;
	private String pid;
	private String vid;

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
}
