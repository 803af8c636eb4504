// Stand-in for the support library's DrawerLayout as the code calls it, with its members under
// their renamed names: the real androidx DrawerLayout does the work.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {
    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The lock mode of the drawer at the given edge gravity. */
    public int a(int edgeGravity) {
        return getDrawerLockMode(edgeGravity);
    }

    /** The drawer child whose absolute gravity matches the given one, or null. */
    public View b(int gravity) {
        int absGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childGravity = GravityCompat.getAbsoluteGravity(lp.gravity, ViewCompat.getLayoutDirection(child))
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            if ((childGravity & absGravity) == absGravity) {
                return child;
            }
        }
        return null;
    }

    /** Closes every open drawer. */
    public void b() {
        closeDrawers();
    }

    public void b(DrawerListener listener) {
        removeDrawerListener(listener);
    }

    public void e(View drawerView) {
        openDrawer(drawerView);
    }

    public void f(View drawerView) {
        closeDrawer(drawerView);
    }

    /** Whether the drawer view is fully open. */
    public static boolean g(View drawer) {
        ViewParent parent = drawer.getParent();
        return parent instanceof androidx.drawerlayout.widget.DrawerLayout
                && ((androidx.drawerlayout.widget.DrawerLayout) parent).isDrawerOpen(drawer);
    }

    /** Whether any part of the drawer view is on screen. */
    public static boolean h(View drawer) {
        ViewParent parent = drawer.getParent();
        return parent instanceof androidx.drawerlayout.widget.DrawerLayout
                && ((androidx.drawerlayout.widget.DrawerLayout) parent).isDrawerVisible(drawer);
    }

    /** A gravity's name for messages. */
    public static String c(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }
}
