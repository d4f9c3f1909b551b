/*
 * Mutable value object carrying one push message's id, title, content and description, plus the
 * Intent action it should be broadcast under.
 */
package com.dh.push.message;

public class PushMessage {
	
	
	private String messageId ="";
	private String title="";
	private String content="";
	private String description="";
	/**
	 * Not set by the constructor; it stays "" until setActionType is called.
	 */
	private String actionType="";
	
	/**
	 * Arguments are stored as given, so a null argument replaces the "" default with null.
	 */
	public PushMessage(String messageid,String title, String content, String description){
		this.setTitle(title);
		this.setMessageId(messageid);
		this.setContent(content);
		this.setDescription(description);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageid) {
		this.messageId = messageid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// actionType is left out of this text form.
		return "{messageid="+this.messageId
					+",title="+this.title
					+",content="+this.content
					+",description="+this.description
					+"}";
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
}
