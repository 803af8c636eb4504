/*
 * Passes an item when the field selected by kind is non-null: 0 checks healing, 1 checks
 * parenting, any other value checks TTC.
 */
package schedule;

import consent.webview.BootstrapHelper;

public final class NonNullMatcher extends BootstrapHelper {
    public final int kind;

    public NonNullMatcher(int kind) {
        super(21);
        this.kind = kind;
    }

    @Override
    public final boolean matches(Object object) {
        // Each branch casts to a different provider interface, so an item lacking the interface
        // for this kind throws ClassCastException.
        switch (kind) {
            case 0: {
                HealingProvider subject = (HealingProvider) object;
                if (subject.getHealing() != null) {
                    return true;
                } else {
                    return false;
                }
            }
            case 1: {
                ParentingProvider subject = (ParentingProvider) object;
                if (subject.getParenting() != null) {
                    return true;
                } else {
                    return false;
                }
            }
            // Any value besides 0 and 1, negatives included, lands here.
            default: {
                TtcProvider subject = (TtcProvider) object;
                if (subject.getTtc() != null) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
