/*
 * Exercises DbManager on the Robolectric application context, with a manager opened before each
 * test and closed after it. The tests cover three areas: named pregnancy dates and which one is
 * selected, baby-size text looked up by week and unit, and forum topic drafts with their parallel
 * folder-name and display-name arrays.
 */
package com.qualalia.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualalia.model.forum.NewTopic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class DbManagerTest {

    private DbManager db;

    /**
     * Every query below needs an open manager, and this pair of methods gives each test its own
     * open connection.
     */
    @Before
    public void open() {
        db = new DbManager(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void savingADateAgainWithoutAValueKeepsTheDateAndMovesTheSelection() {
        db.insertDate("Last Menstrual Period", "2025-2-1", true);
        db.insertDate("Estimated Due Date", "2025-11-6", false);
        assertEquals("Last Menstrual Period", db.getSelected());

        // A null value with an existing name leaves the stored date as it was, but the boolean
        // still moves the selection, as the asserts after the second call show.
        db.insertDate("Last Menstrual Period", null, false);
        db.insertDate("Estimated Due Date", null, true);
        assertEquals("2025-2-1", db.getDate("Last Menstrual Period"));
        assertEquals("Estimated Due Date", db.getSelected());
        // A name that was never inserted reads back as null rather than as an empty string.
        assertNull(db.getDate("Date of Conception"));
    }

    @Test
    public void babySizeWeeksAreClampedToOneToFortyTwo() {
        // Weeks below 1 or above 42 return the same text as the nearest bound. The second argument
        // picks the wording: 0 gives inches and pounds, and 1 gives centimetres and grams, as the
        // week-11 lime rows show.
        assertEquals(db.getBabySize(1, 0), db.getBabySize(0, 0));
        assertEquals(db.getBabySize(42, 1), db.getBabySize(50, 1));
        assertEquals("Lime (2 in, .3 lbs)", db.getBabySize(11, 0));
        assertEquals("Lime  (5.08 cm, 8.5 g)", db.getBabySize(11, 1));
    }

    @Test
    public void aDraftTopicKeepsItsFoldersAndCountsAsUnpublished() {
        assertFalse(db.hasUnpublishedPosts());
        db.insertUnpublishedTopic("2025-03-01 10:00:00", "Title", "Text", new String[] {"general", "questions"},
                new String[] {"General", "Questions"}, "questions", "june-2025");
        assertTrue(db.hasUnpublishedPosts());

        // The draft is the only row, so it sits at index 0, and its toString gives the title.
        NewTopic draft = db.getUnpublishedTopics()[0];
        assertArrayEquals(new String[] {"general", "questions"}, draft.getFoldernames());
        assertArrayEquals(new String[] {"General", "Questions"}, draft.getFolderDisplayNames());
        assertEquals("Title", draft.toString());

        db.removeUnpublishedTopic(draft.getRec_id());
        // With no drafts left, the array comes back null, not empty.
        assertNull(db.getUnpublishedTopics());
        assertFalse(db.hasUnpublishedPosts());
    }
}
