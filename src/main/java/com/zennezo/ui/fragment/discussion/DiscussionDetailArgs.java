package com.zennezo.ui.fragment.discussion;

/**
 * Argument keys of the discussion detail screen.
 */
public abstract class DiscussionDetailArgs {
    /**
     * Key of the message.
     */
    public static final String MESSAGE_EXTRA =
            DiscussionDetailArgs.class.getName() + ".MESSAGE";
}
