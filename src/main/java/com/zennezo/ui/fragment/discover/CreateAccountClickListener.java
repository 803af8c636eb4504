/*
 * A callback with no arguments, invoked when a create-account button is tapped.
 */
package com.zennezo.ui.fragment.discover;

public interface CreateAccountClickListener {
    void onCreateAccountClick();
}
