/*
 * Fixes the host class, description and image key for all journal tool subclasses, which cannot
 * override them.
 */
package com.zennezo.ui.feeding

abstract class JournalTool : BaseFeedingFragment<FeedingListener>() {

    final override fun getHostClass(): Class<FeedingListener> = FeedingListener::class.java

    final override fun getDescription(): String = "My Journal"

    final override fun getImageUrl(): String = "tool"
}
