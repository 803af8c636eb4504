/*
 * Contract for notification messages that report a string type, such as the community reply
 * constant.
 */
package com.zennezo.notification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Message {

	String TYPE_COMMUNITY_REPLY = "CommunityOnReply";

	@Retention(RetentionPolicy.SOURCE)
	@interface Type {
	}

	@Type
	String getType();

}
