/*
 * Lets a list adapter accept a listener for clicks on its archive header.
 */
package com.zennezo.ui.adapter;

public interface ArchivedMessagesAdapter {

    void setOnArchiveHeaderClickListener(OnArchiveHeaderClickListener listener);
}
