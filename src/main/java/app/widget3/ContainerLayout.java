/*
 * Abstract ConstraintLayout base that also implements u_2 and passes the usual
 * context-and-attributes constructor through to its subclasses.
 */
package app.widget3;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.u_2;

public abstract class ContainerLayout extends ConstraintLayout implements u_2 {

    public static final int FLAG_NONE = 0;

    protected ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
