/*
 * Holds the data of a community reply notification in public mutable fields. Chained setters fill
 * it and getters read it back. getType reports the fixed type CommunityOnReply, the same string
 * RemoteMessageReadersFactory uses to pick its reader. Nothing is validated: the NonNull
 * annotations are not enforced, so a getter for a field that was never set returns null, or 0 for
 * the int positions.
 */
package com.zennezo.notification.messages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.notification.Message;

public class CommunityReplyMessage implements Message {
    /**
     * Every field is public, so code can bypass the setters and write values directly.
     */
    public String groupUid;
    public String groupTitle;
    public String topicId;
    public String topicTitle;
    public String topicUid;
    public String topicUrl;
    /**
     * The three position fields default to 0 when never set, so a stored 0 cannot be told apart
     * from an unset position.
     */
    public int rootPosition;
    public int childPosition;
    public int absolutePosition;
    public Author author;
    /**
     * replyToAuthor is the only author allowed to be null, as its setter and getter annotations
     * show.
     */
    public Author replyToAuthor;
    public String messageGuid;
    public String messageText;

    /**
     * groupType's getter has no nullness annotation, unlike the other reference getters.
     */
    public GroupType groupType;

    /**
     * Each setter stores its argument and returns this, so a message can be built in one chained
     * expression.
     */
    public CommunityReplyMessage setAbsolutePosition(int absolutePosition) {
        this.absolutePosition = absolutePosition;
        return this;
    }

    public CommunityReplyMessage setAuthor(@NonNull Author author) {
        this.author = author;
        return this;
    }

    public CommunityReplyMessage setChildPosition(int childPosition) {
        this.childPosition = childPosition;
        return this;
    }

    public CommunityReplyMessage setGroupTitle(@NonNull String groupTitle) {
        this.groupTitle = groupTitle;
        return this;
    }

    public CommunityReplyMessage setGroupType(@NonNull GroupType groupType) {
        this.groupType = groupType;
        return this;
    }

    public CommunityReplyMessage setGroupUid(@NonNull String groupUid) {
        this.groupUid = groupUid;
        return this;
    }

    public CommunityReplyMessage setMessageGuid(@NonNull String messageGuid) {
        this.messageGuid = messageGuid;
        return this;
    }

    public CommunityReplyMessage setMessageText(@NonNull String messageText) {
        this.messageText = messageText;
        return this;
    }

    /**
     * Passing null here is allowed and clears any earlier reply target.
     */
    public CommunityReplyMessage setReplyToAuthor(@Nullable Author replyToAuthor) {
        this.replyToAuthor = replyToAuthor;
        return this;
    }

    public CommunityReplyMessage setRootPosition(int rootPosition) {
        this.rootPosition = rootPosition;
        return this;
    }

    public CommunityReplyMessage setTopicId(@NonNull String topicId) {
        this.topicId = topicId;
        return this;
    }

    public CommunityReplyMessage setTopicTitle(@NonNull String topicTitle) {
        this.topicTitle = topicTitle;
        return this;
    }

    public CommunityReplyMessage setTopicUid(@NonNull String topicUid) {
        this.topicUid = topicUid;
        return this;
    }

    public CommunityReplyMessage setTopicUrl(@NonNull String topicUrl) {
        this.topicUrl = topicUrl;
        return this;
    }

    @Override
    public String getType() {
        // This string must stay identical to the case label in RemoteMessageReadersFactory, or no
        // reader will be found for this message type.
        return "CommunityOnReply";
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }

    @NonNull
    public Author getAuthor() {
        return author;
    }

    public int getChildPosition() {
        return childPosition;
    }

    @NonNull
    public String getGroupTitle() {
        return groupTitle;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    @NonNull
    public String getGroupUid() {
        return groupUid;
    }

    @NonNull
    public String getMessageGuid() {
        return messageGuid;
    }

    @NonNull
    public String getMessageText() {
        return messageText;
    }

    @Nullable
    public Author getReplyToAuthor() {
        return replyToAuthor;
    }

    public int getRootPosition() {
        return rootPosition;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    @NonNull
    public String getTopicTitle() {
        return topicTitle;
    }

    @NonNull
    public String getTopicUid() {
        return topicUid;
    }

    @NonNull
    public String getTopicUrl() {
        return topicUrl;
    }
}
