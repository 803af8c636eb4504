/*
 * An empty dialog fragment with no behaviour beyond DialogFragment.
 */
package com.zennezo.ui.fragment;

import androidx.fragment.app.DialogFragment;

public class UserInfoDebugFragment extends DialogFragment {
}
