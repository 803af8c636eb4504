package com.zennezo.ui.dependent;

import androidx.fragment.app.Fragment;

/**
 * The page shown where a mode has none: it has no view.
 */
public class EmptyFragment extends Fragment {
}
