package app.json;

import androidx.annotation.Nullable;

import app.feed.model.Author;

/**
 * A community reply push message (remote message type "CommunityOnReply"), as JsonMapper.parseMessage
 * reads it: the topic and group it belongs to, the reply's id, text and position in the thread, its
 * author and the author it replies to. RemoteMessageAction broadcasts it and shows the reply
 * notification from it.
 */
public final class CommunityReplyPayload {
    @Nullable
    public String topicId;
    @Nullable
    public String topicUrl;
    @Nullable
    public String topicTitle;
    @Nullable
    public String groupTitle;
    /** The group type code (GroupTypeCodec); 3 when the message has none. */
    public int groupType = 3;
    /** The reply's id (its message guid). */
    @Nullable
    public String messageId;
    /** The reply's text (HTML). */
    @Nullable
    public String message;
    /** The position of the thread's root message, -1 when unknown. */
    public int rootPosition = -1;
    /** The reply's post number within the thread, -1 when unknown. */
    public int childPosition = -1;
    @Nullable
    public Author author;
    /** The author of the message replied to; null for a reply to the topic itself. */
    @Nullable
    public Author repliedTo;
}
