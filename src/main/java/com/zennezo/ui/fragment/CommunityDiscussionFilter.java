/*
 * Carries a community discussion filter (group, topic, keyword and label attachments) as a
 * parcelable tracking action. Executing it dispatches a Filter_community_discussion_list event
 * whose parameters are built from those four values.
 */
package com.zennezo.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.feeding.TypedParcelableCreator;

import app.feed.model.Attachment;
import app.tracking4.TrackableAction;
import app.tracking4.TrackingManager;

public final class CommunityDiscussionFilter extends TrackableAction {

    public final String group;
    public final Attachment[] labels;
    public final String topic;
    public final String keyword;

    public CommunityDiscussionFilter(String group,
                                     String topic,
                                     String keyword,
                                     Attachment[] labels) {
        this.group = group;
        this.labels = labels;
        this.topic = topic;
        this.keyword = keyword;
    }

    @Override
    public final void execute(TrackingManager tracker) {
        String cat = group;
        Attachment[] labels = this.labels;
        String action = "Filter_community_discussion_list";
        // The group is passed third, after topic and keyword, and the remaining parameter slots
        // are null.
        tracker.dispatchEvent(null, action, tracker.buildDiscussionParams(topic, keyword, cat, null, labels, null));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Fields are written as group, labels, topic, keyword, which is not the constructor's
        // argument order; whatever reads the parcel back must read them in this same sequence.
        dest.writeString(group);
        dest.writeTypedArray(labels, flags);
        dest.writeString(topic);
        dest.writeString(keyword);
    }

    public static final Parcelable.Creator<CommunityDiscussionFilter> CREATOR = new TypedParcelableCreator(9);
}
