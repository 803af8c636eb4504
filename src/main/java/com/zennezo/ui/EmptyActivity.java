/*
 * Shows the activity_empty layout on creation and adds nothing else to BaseActivity.
 */
package com.zennezo.ui;

import android.os.Bundle;

import com.qualalia.view.R;

public class EmptyActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
    }
}
