/*
 * Defines a reaction as an integer type plus five Android resource ids for its label text, label
 * color and three icons, and provides six preset instances. Instances are immutable; equality and
 * hashing use all six ints, so two reactions built with the same values are interchangeable.
 */
package app.feed.model;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * This class represents post reactions ("Like", "Wow" etc...)
 */
public final class Reaction {
    /**
     * In every preset iconSmallRes and iconBigRes hold the same id; only the popup icon differs.
     */
    public static final Reaction LIKE = new Reaction(
            1,
            2132018967,
            2131101258,
            2131231892,
            2131231892,
            2131231893
    );

    /**
     * LOVE is the only preset whose labelColorRes differs; the other five share one color
     * resource.
     */
    public static final Reaction LOVE = new Reaction(
            2,
            2132018968,
            2131101259,
            2131231894,
            2131231894,
            2131231895
    );

    public static final Reaction WOW = new Reaction(
            3,
            2132018966,
            2131101258,
            2131231890,
            2131231890,
            2131231891
    );

    public static final Reaction HAHA = new Reaction(
            4,
            2132018965,
            2131101258,
            2131231888,
            2131231888,
            2131231889
    );

    public static final Reaction SAD = new Reaction(
            5,
            2132018970,
            2131101258,
            2131231897,
            2131231897,
            2131231898
    );

    public static final Reaction ANGRY = new Reaction(
            6,
            2132018972,
            2131101258,
            2131231899,
            2131231899,
            2131231900
    );

    /**
     * Preset values run from 1 to 6, one per constant; the constructor does not check the range.
     */
    public final int type;
    @StringRes
    public final int labelRes;
    @ColorRes
    public final int labelColorRes;
    @DrawableRes
    public final int iconSmallRes;
    @DrawableRes
    public final int iconBigRes;
    @DrawableRes
    public final int iconPopupRes;

    /**
     * @param type          reaction type
     * @param labelRes      label string resource
     * @param labelColorRes label color resource
     * @param iconSmallRes  icon resource for small views
     * @param iconBigRes    icon resource for big views
     * @param iconPopupRes  icon resource to show in popup
     */
    public Reaction(
            int type,
            @StringRes int labelRes,
            @ColorRes int labelColorRes,
            @DrawableRes int iconSmallRes,
            @DrawableRes int iconBigRes,
            @DrawableRes int iconPopupRes) {
        // Values are stored as given; nothing checks that the ids point to resources of the
        // annotated kinds.
        this.type = type;
        this.labelRes = labelRes;
        this.labelColorRes = labelColorRes;
        this.iconSmallRes = iconSmallRes;
        this.iconBigRes = iconBigRes;
        this.iconPopupRes = iconPopupRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is enough here because the class is final, so no subclass can break symmetry.
        if (!(o instanceof Reaction)) return false;
        Reaction reaction = (Reaction) o;
        return type == reaction.type &&
                labelRes == reaction.labelRes &&
                labelColorRes == reaction.labelColorRes &&
                iconSmallRes == reaction.iconSmallRes &&
                iconBigRes == reaction.iconBigRes &&
                iconPopupRes == reaction.iconPopupRes;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode(type) is just type; each further field folds in as result * 31 + field,
        // the usual List-style combination.
        int result = Integer.hashCode(type);
        result = 31 * result + labelRes;
        result = 31 * result + labelColorRes;
        result = 31 * result + iconSmallRes;
        result = 31 * result + iconBigRes;
        result = 31 * result + iconPopupRes;
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints raw resource ids, not resolved strings or colors.
        return "Reaction(" +
                "type=" + type +
                ", label=" + labelRes +
                ", labelColor=" + labelColorRes +
                ", iconSmall=" + iconSmallRes +
                ", iconBig=" + iconBigRes +
                ", iconPopup=" + iconPopupRes +
                ')';
    }
}
