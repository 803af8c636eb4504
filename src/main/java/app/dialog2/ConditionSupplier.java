/*
 * Holds a no-argument Kotlin function whose behaviour depends on `kind`, with `source` and
 * `target` cast to the types that kind needs. Kind 1 makes a long id from an offer block and a
 * field. Kind 2 builds a view action listener for an offers screen. Any other kind reports whether
 * the recap pager's current page has view type 2 or 3.
 */
package app.dialog2;

import androidx.viewpager2.widget.ViewPager2;

import com.zennezo.recap.PregnancyRecap2Activity;
import com.zennezo.ui.ViewActionListener2;

import app.forms2.CustomField;
import app.forms2.Leadgen;
import app.offers.FieldBlock;
import app.offers.OffersFragment;
import recap.RecapAdapter;

import kotlin.jvm.functions.Function0;

public final class ConditionSupplier implements Function0 {
    public final int kind;
    public final Object source;
    public final Object target;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                // Stable item id derived from the offer and field ids
                FieldBlock fieldBlock = (FieldBlock) this.source;
                CustomField field = (CustomField) this.target;
                // One of the two ids is a String, so `+` concatenates and does not add. For
                // example, "o7" and 3 become "o7" + "3" = "o73", whose 32-bit hash is widened to
                // long. The same pair always gives the same id.
                return Long.valueOf((long) (fieldBlock.getOfferId() + field.getId()).hashCode());
            case 2:
                return new ViewActionListener2((OffersFragment) this.source, (Leadgen) this.target);
            default:
                RecapAdapter recapAdapter = ((PregnancyRecap2Activity) this.source).pagerAdapter;
                boolean matchesType = false;
                // An adapter that is null or empty yields false rather than reading the type of a
                // page that does not exist.
                if (recapAdapter != null && recapAdapter.getItems().size() > 0) {
                    ViewPager2 viewPager22 = (ViewPager2) this.target;
                    int itemViewType = recapAdapter.getItemViewType(viewPager22.getCurrentItem());
                    matchesType = itemViewType == 2 || itemViewType == 3;
                }
                return Boolean.valueOf(matchesType);
        }
    }
    /**
     * `kind` decides how `source` and `target` are cast in `invoke`, so the objects passed must
     * match that kind.
     */
    public ConditionSupplier(int i, Object obj, Object obj2) {
        this.kind = i;
        this.source = obj;
        this.target = obj2;
    }
}
