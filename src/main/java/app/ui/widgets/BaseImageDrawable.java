/*
 * Abstract Drawable subtype that adds no members of its own.
 */
package app.ui.widgets;

import android.graphics.drawable.Drawable;

public abstract class BaseImageDrawable extends Drawable {
}
