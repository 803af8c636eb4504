// Stand-in for the Google+ "+1" button (play-services-plus, not served; the service is gone): a
// plain button whose click reports no intent to start.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

public final class PlusOneButton extends Button {
    private OnPlusOneClickListener listener;

    public PlusOneButton(Context context) {
        super(context);
        init();
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setText("+1");
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlusOneClick(null);
            }
        });
    }

    public void initialize(String url, OnPlusOneClickListener listener) {
        this.listener = listener;
    }

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }
}
