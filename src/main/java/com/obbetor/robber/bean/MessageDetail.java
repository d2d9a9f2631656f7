/*
 * Title, content, time and number are public fields that callers may read or assign directly, and
 * number has no setter at all; only readType is private, reached through its accessors and false
 * until set.
 */
package com.obbetor.robber.bean;

/**
 * One win message of the user. number is the id the server takes back to clear it.
 */
public class MessageDetail {
	public String title;
	public String content;
	public String time;
	public int number;
	private boolean readType;

	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public boolean getReadType() {
		return readType;
	}
	public void setReadType(boolean readType) {
		this.readType = readType;
	}
}
