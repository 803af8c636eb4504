/*
 * Parses a user notification settings JSON object into a UserNotificationSettings model using a
 * streaming JsonReader. Only the nested "Settings" object is read. Inside it, three boolean flags
 * set the reply, bookmarked-discussion and discussion-comment statuses. Every other key at either
 * level is skipped, so unexpected fields do not break parsing. The reader must be positioned at
 * the start of the outer object and is left just past its end.
 */
package com.zennezo.net.commands;

import android.util.JsonReader;

import com.zennezo.content.model.UserNotificationSettings;

import java.io.IOException;

public class UserNotificationSettingsReader {

    public static UserNotificationSettings read(JsonReader jsonReader) throws IOException {
        UserNotificationSettings notificationSettings = new UserNotificationSettings();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "Settings": {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        switch (jsonReader.nextName()) {
                            case "IsOnReplyEnabled": {
                                // Enabled maps to status 0 and disabled to 1. A flag missing from
                                // the JSON leaves the model's default status unchanged.
                                notificationSettings.setReplyStatus(
                                        jsonReader.nextBoolean() ? 0 : 1);
                                break;
                            }
                            case "IsOnBookmarkedDiscussionCommentEnabled": {
                                notificationSettings.setBookmarkedDiscussionStatus(
                                        jsonReader.nextBoolean() ? 0 : 1);
                                break;
                            }
                            case "IsOnDiscussionCommentEnabled": {
                                notificationSettings.setDiscussionCommentStatus(
                                        jsonReader.nextBoolean() ? 0 : 1);
                                break;
                            }
                            default: {
                                // skipValue consumes the whole value, including any nested object
                                // or array, so the loop stays aligned on names.
                                jsonReader.skipValue();
                            }
                        }
                    }
                    jsonReader.endObject();
                    break;
                }
                default: {
                    jsonReader.skipValue();
                }
            }
        }
        jsonReader.endObject();
        return notificationSettings;
    }
}
