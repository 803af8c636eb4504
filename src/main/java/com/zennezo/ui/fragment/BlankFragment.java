package com.zennezo.ui.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * The user info dialog of the main screen's menu. It adds nothing to DialogFragment: the dialog
 * is the default one, shown and dismissed through the fragment manager.
 */
public class BlankFragment extends DialogFragment {
}
