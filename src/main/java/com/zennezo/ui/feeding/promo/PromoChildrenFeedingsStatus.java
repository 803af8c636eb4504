/*
 * Promo form of the children status. After the loader fills it, calculateActionTypes reduces the
 * born children, the records flag and the pregnancy child to one user-state constant, which the
 * promo fragment hands to its adapter. The state takes part in equality, hashing and parceling on
 * top of the base fields.
 */
package com.zennezo.ui.feeding.promo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class PromoChildrenFeedingsStatus extends ChildrenFeedingsStatus {

    @IntDef({STATE_UNKNOWN, STATE_PREGNANCY_NO_CHILDREN, STATE_NO_CHILDREN, STATE_CHILDREN_WITHOUT_RECORDS, STATE_CHILDREN_WITH_RECORDS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserState {}
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_PREGNANCY_NO_CHILDREN = 1;
    public static final int STATE_NO_CHILDREN = 2;
    public static final int STATE_CHILDREN_WITHOUT_RECORDS = 3;
    public static final int STATE_CHILDREN_WITH_RECORDS = 4;

    /**
     * Stays STATE_UNKNOWN until calculateActionTypes runs.
     */
    public int userState = STATE_UNKNOWN;

    public PromoChildrenFeedingsStatus() {
        // Passes 2, the same status type the fragment's loader uses to get this class.
        super(2);
    }

    @Override
    public void calculateActionTypes() {
        int childrenSize = mChildrenFeedings.size();

        // Born children take priority: for example, one born child plus a pregnancy child, with
        // records, gives STATE_CHILDREN_WITH_RECORDS. The pregnancy child only counts when there
        // are no born children.
        if (childrenSize > 0) {
            userState = mHasRecords ? STATE_CHILDREN_WITH_RECORDS : STATE_CHILDREN_WITHOUT_RECORDS;
        } else if (mPregnancyChild != null) {
            userState = STATE_PREGNANCY_NO_CHILDREN;
        } else {
            userState = STATE_NO_CHILDREN;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Both the subclass check and the base comparison must pass before userState is compared.
        if (!(obj instanceof PromoChildrenFeedingsStatus) || !super.equals(obj)) {
            return false;
        }

        PromoChildrenFeedingsStatus status = (PromoChildrenFeedingsStatus) obj;

        return userState == status.userState;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, and the Parcel constructor reads it in the same position,
        // so the two orders must stay in step.
        dest.writeInt(userState);
    }

    public PromoChildrenFeedingsStatus(Parcel in) {
        super(in);
        userState = in.readInt();
    }

    @UserState
    public int getUserState() {
        return userState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), userState);
    }

    public static final Parcelable.Creator<PromoChildrenFeedingsStatus> CREATOR =
            new Parcelable.Creator<PromoChildrenFeedingsStatus>() {
                public PromoChildrenFeedingsStatus createFromParcel(Parcel in) {
                    return new PromoChildrenFeedingsStatus(in);
                }

                public PromoChildrenFeedingsStatus[] newArray(int size) {
                    return new PromoChildrenFeedingsStatus[size];
                }
            };
}
