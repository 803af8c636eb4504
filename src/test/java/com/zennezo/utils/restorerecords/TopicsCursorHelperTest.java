/*
 * Round-trips a community Topic through TopicsCursorHelper. toContentValues turns the topic into
 * column values. The test copies those into a one-row MatrixCursor in the helper's own column
 * order, and the helper's map reads that row back as a Topic2 whose groupType is checked.
 */
package com.zennezo.utils.restorerecords;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.MatrixCursor;

import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.feed.model.Topic2;

/** A bookmarked topic's row reads back with the group type that it was written with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicsCursorHelperTest {

    @Test
    public void aRubyGroupTopicWrittenFromTheCommunityTopicReadsBackAsARubyGroup() {
        Topic topic = new Topic(GroupType.GROUP_OLD).setAuthor(new Author());
        ContentValues values = TopicsCursorHelper.toContentValues(topic);
        MatrixCursor cursor = new MatrixCursor(TopicsCursorHelper.columnNames);
        Object[] row = new Object[TopicsCursorHelper.columnNames.length];
        // Filled in columnNames order, so each value sits under the column the helper will read;
        // columns without a value stay null.
        for (int i = 0; i < row.length; i++) {
            Object value = values.get(TopicsCursorHelper.columnNames[i]);
            row[i] = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value; // as SQLite keeps it
        }
        cursor.addRow(row);
        cursor.moveToFirst();
        // map returns a general type; the cast is needed to read groupType.
        Topic2 read = (Topic2) new TopicsCursorHelper(RuntimeEnvironment.getApplication(), cursor).map(cursor);
        // A topic written with GROUP_OLD must read back as group type 3.
        assertEquals(3, read.groupType);
    }
}
