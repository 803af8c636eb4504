/*
 * Every startRequest call goes to executeRequest with the fixed value 4 and empty arguments.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

public abstract class ActionBaseFragment extends BaseCallbackFragment {
    @Override
    public final void startRequest(int requestCode) {
        executeRequest(requestCode, 4, Bundle.EMPTY);
    }
}
