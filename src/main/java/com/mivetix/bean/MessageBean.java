/*
 * Data holder for one message, with getters and setters and no logic. All seven fields are
 * strings, including the type and the push time, so nothing here checks their format or parses the
 * time.
 */
package com.mivetix.bean;

/**
 * 消息
 */
public class MessageBean {

	private String id;
	private String type;
	/**
	 * Set independently of type, and nothing here ties the two together.
	 */
	private String type_id;
	private String title;
	private String content;
	private String img_url;
	private String push_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getPush_time() {
		return push_time;
	}

	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}
}
