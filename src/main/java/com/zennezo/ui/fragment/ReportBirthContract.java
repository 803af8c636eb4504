/*
 * Marker type for the report-birth screen's host that adds nothing to EntryActionListener; the
 * fragment casts its host to it to post messages.
 */
package com.zennezo.ui.fragment;

public interface ReportBirthContract extends EntryActionListener {
}
