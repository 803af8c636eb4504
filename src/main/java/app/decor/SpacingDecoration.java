/*
 * Divider decoration whose rule is fixed by the variant: a divider under every item, or only under
 * selected view types; the other constructor argument goes to the base class unchanged.
 */
package app.decor;

import android.content.Context;

public final class SpacingDecoration extends DividerDecoration {
    // 0: divider under every item, otherwise only under the listed view types
    public final int variant;

    public SpacingDecoration(Context context, int i, int i2) {
        super(context, i);
        this.variant = i2;
    }

    @Override // app.decor.DividerDecoration
    public boolean shouldDrawDivider(int viewType, int position) {
        switch (this.variant) {
            case 0:
                return true;
            default:
                // Non-zero variants accept view types 6, 7, 8, 9 and 13; every other type gets no
                // divider.
                if (viewType != 13) {
                    switch (viewType) {
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            break;
                        default:
                            return false;
                    }
                }
                return true;
        }
    }
}
