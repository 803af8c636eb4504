package spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.utils.ViewActionListener;

import java.lang.ref.WeakReference;

/**
 * A tappable link in text: a tap goes to the listener with the link's URL (or action name). The
 * listener is held weakly, so text kept in adapters does not keep a screen alive; whoever binds
 * the text points listenerRef at its current listener again.
 */
public class LinkSpan extends ClickableSpan {

    public final String url;
    public WeakReference<ViewActionListener> listenerRef;
    /** Links are underlined unless this is cleared. */
    public boolean underlined = true;
    /** The link's text colour; 0 keeps the theme's link colour (MessageHolder sets white on its cards). */
    public int color = 0;
    /** A cleared flag makes the link plain text that ignores taps. */
    public boolean clickable = true;

    public LinkSpan(String url, ViewActionListener listener) {
        this.url = url;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onClick(@NonNull View widget) {
        ViewActionListener listener = listenerRef.get();
        if (clickable && listener != null) {
            listener.onViewAction(widget, this, url);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(underlined);
        if (color != 0) {
            ds.setColor(color);
        }
    }
}
