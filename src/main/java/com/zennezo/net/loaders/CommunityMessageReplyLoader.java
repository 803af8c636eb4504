/*
 * Posts a community reply to either a topic or a message as a CommunityMessageReplyServerCommand,
 * and turns the server's reply into the created message plus its expected position. Each loader
 * instance listens on its own intent action, built from a shared prefix and a process-wide
 * counter. The same action is handed to the command when it is submitted, which ties the reply to
 * this request. Builder collects the reply's target, text, attachments and flags and creates the
 * loader, and onSuccess reads the Message and Position from the reply bundle.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Position;
import com.zennezo.net.commands.CommunityMessageReplyServerCommand;
import com.zennezo.utils.AbstractLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.concurrent.atomic.AtomicInteger;

public class CommunityMessageReplyLoader extends AbstractLoader<CommunityMessageReplyLoader.Response> {

    /**
     * Shared by all instances; getAndIncrement hands out 0, 1, 2 and so on atomically, so loaders
     * created one after another, even on different threads, get different actions.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * For example, the first loader's action is this prefix followed by "0" and the second's is
     * the prefix followed by "1".
     */
    public static final String actionPrefix
            = CommunityMessageReplyLoader.class.getName() + ".ACTION_POST";

    @NonNull
    public final Account account;

    @NonNull
    public final GroupType groupType;

    @Nullable
    public final String groupTitle;

    @Nullable
    public final String topicTitle;

    @Nullable
    public final String topicId;

    /**
     * Holds the constructor's parentMessageId; it is null when Builder.replyTopic alone set the
     * target.
     */
    @Nullable
    public final String messageId;

    @Nullable
    public final CharSequence text;

    @Nullable
    public final Uri[] attachments;

    public final boolean previewEnabled;

    public CommunityMessageReplyLoader(@NonNull Context context,
                                       @NonNull Account account,
                                       @NonNull GroupType groupType,
                                       @Nullable String groupTitle,
                                       @Nullable String topicTitle,
                                       @Nullable String topicId,
                                       @Nullable String parentMessageId,
                                       @Nullable CharSequence text,
                                       @Nullable Uri[] attachments,
                                       boolean previewEnabled) {
        // The filter's only action is read back with getAction(0) in onSubmitCommand, so the
        // filter and the command use one shared name.
        super(context, new IntentFilter(actionPrefix + requestCounter.getAndIncrement()));
        this.account = account;
        this.groupType = groupType;
        this.groupTitle = groupTitle;
        this.topicTitle = topicTitle;
        this.topicId = topicId;
        this.messageId = parentMessageId;
        this.text = text;
        this.attachments = attachments;
        this.previewEnabled = previewEnabled;

        // We want to see error details.
        setPrettyErrorsEnabled(true);
    }

    @Override
    public void onSubmitCommand(Context context) {
        CommunityMessageReplyServerCommand replyCommand
                = new CommunityMessageReplyServerCommand(account,
                groupType,
                groupTitle,
                topicTitle,
                topicId,
                messageId,
                text,
                attachments,
                previewEnabled);
        // The command is told which action to reply on, and that action matches this loader's
        // filter.
        replyCommand.submit(context, getFilter().getAction(0));
    }

    @Override
    public LoaderResponse<Response> onSuccess(String action, Bundle replyBundle) {
        // Message and Position both come from the same reply bundle; the Position is kept whole
        // and read through Response's getters.
        Message message = CommunityMessageReplyServerCommand
                .getCreatedMessage(replyBundle);
        Position position = CommunityMessageReplyServerCommand.getExpectedPosition(replyBundle);
        LoaderResponse<Response> response;
        response = new LoaderResponse<>(new Response(message, position));
        return response;
    }

    /**
     * The three position getters dereference position, so they throw NullPointerException if the
     * reply bundle had no Position.
     */
    public static class Response {
        public final Message message;
        public final Position position;

        public Response(Message message, Position position) {
            this.message = message;
            this.position = position;
        }

        public Message getMessage() {
            return this.message;
        }

        public int getLinearPosition() {
            return position.getLinearPosition();
        }

        public int getRootPosition() {
            return position.getRootPosition();
        }

        public int getReplyPosition() {
            return position.getReplyPosition();
        }
    }

    /**
     * Only account is fixed at construction, and each setter returns this so calls can be chained.
     * build can be called more than once, and each call creates a new loader with a new
     * counter-based action.
     */
    public static class Builder {

        public final Account account;
        public GroupType groupType;
        public String groupTitle;
        public String topicTitle;
        public String topicId;
        public String messageId;
        public CharSequence text;
        public Uri[] attachments;
        public boolean previewEnabled;

        public Builder(@NonNull Account account) {
            this.account = account;
        }

        /**
         * Sets the message being replied to but leaves topicId as it is, so calling both
         * replyMessage and replyTopic keeps both ids.
         */
        public Builder replyMessage(@NonNull GroupType groupType, @NonNull String messageId) {
            this.groupType = groupType;
            this.messageId = messageId;
            return this;
        }

        public Builder replyTopic(@NonNull GroupType groupType, @NonNull String topicId) {
            this.groupType = groupType;
            this.topicId = topicId;
            return this;
        }

        public Builder groupTitle(@Nullable String groupTitle) {
            this.groupTitle = groupTitle;
            return this;
        }

        public Builder topicTitle(@Nullable String topicTitle) {
            this.topicTitle = topicTitle;
            return this;
        }

        public Builder text(@Nullable CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder attach(@Nullable Uri[] attachments) {
            this.attachments = attachments;
            return this;
        }

        public Builder previewEnabled(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        public CommunityMessageReplyLoader build(@NonNull Context context) {
            // messageId is passed in the constructor's parentMessageId slot.
            return new CommunityMessageReplyLoader(
                    context,
                    account,
                    groupType,
                    groupTitle,
                    topicTitle,
                    topicId,
                    messageId,
                    text,
                    attachments,
                    previewEnabled);
        }
    }
}
