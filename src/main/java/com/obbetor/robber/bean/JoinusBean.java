/*
 * Plain data holder with an id, a title and a text body for one join-us entry, read and written
 * only through its getters and setters, with no checks and Java's default 0 and null until set.
 */
package com.obbetor.robber.bean;

/**
 * One of the server's join-us informations.
 */
public class JoinusBean {
	private int messageId;
	private String messageTitle;
	private String messageContext;
	
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getMessageContext() {
		return messageContext;
	}
	public void setMessageContext(String messageContext) {
		this.messageContext = messageContext;
	}
}
