/*
 * Collects the GUIDs of messages the user has reported and answers whether a Topic or a Message is
 * among them, each by its GUID. Equality and the hash code rest only on the GUID set.
 */
package com.zennezo.content.loaders;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ReportedMessagesStatus {
    /**
     * Shared instance over an immutable empty set, for the state before any rows have loaded.
     */
    public static final ReportedMessagesStatus EMPTY =
            new ReportedMessagesStatus(Collections.emptySet());

    public Set<String> messageGuids;

    public ReportedMessagesStatus(int initialCapacity) {
        this(new HashSet<>(initialCapacity));
    }

    public ReportedMessagesStatus(Set<String> messageGuids) {
        this.messageGuids = messageGuids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ReportedMessagesStatus status = (ReportedMessagesStatus) o;

        return messageGuids.equals(status.messageGuids);
    }

    /**
     * Topics and messages are checked against the same GUID set, so a topic and a message with the
     * same GUID give the same answer.
     */
    public boolean isMessageReported(@NonNull Topic topic) {
        return messageGuids.contains(topic.getGuid());
    }

    public boolean isMessageReported(@NonNull Message message) {
        return messageGuids.contains(message.getGuid());
    }

    public void addMessageGuid(String guid) {
        messageGuids.add(guid);
    }

    @Override
    public int hashCode() {
        return messageGuids.hashCode();
    }
}
