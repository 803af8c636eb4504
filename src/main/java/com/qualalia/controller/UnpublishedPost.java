/*
 * Describes a post not yet sent: whether it starts a topic or is a reply, what it replies to, and
 * its date.
 */
package com.qualalia.controller;

public interface UnpublishedPost {
	public boolean isNewTopic();
	public boolean isReplyPost();
	
	public String toString();
	
	public String replyTo();
	
	public String getDate();
}
