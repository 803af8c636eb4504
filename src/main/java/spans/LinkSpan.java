package spans;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.utils.ViewActionListener;

/**
 * A tappable link in text: a tap goes to the listener with the link's URL (or action name).
 */
public class LinkSpan extends ClickableSpan {

    public final String url;
    public final ViewActionListener listener;

    public LinkSpan(String url, ViewActionListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onViewAction(widget, this, url);
        }
    }
}
