/*
 * Adds two children with different local ids but the same birthday to one
 * ToolsChildrenFeedingsStatus, then checks that getChildren keeps both, so a shared birthday does
 * not merge them.
 */
package com.zennezo.ui.feeding.promo;

import static org.junit.Assert.assertEquals;

import com.zennezo.content.model.Child;

import org.junit.Test;

/** The children that a tracker's chooser lists. */
public class ChildrenFeedingsStatusTest {

    @Test
    public void twinsBornTheSameDayAreBothListed() {
        ToolsChildrenFeedingsStatus status = new ToolsChildrenFeedingsStatus();
        status.addChildWithType(new Child().setLocalId(1).setBirthday(1000L).setReportedBirth(true), null);
        status.addChildWithType(new Child().setLocalId(2).setBirthday(1000L).setReportedBirth(true), null);
        assertEquals(2, status.getChildren().size());
    }
}
