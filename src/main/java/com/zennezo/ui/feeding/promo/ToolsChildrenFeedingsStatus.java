/*
 * Tools form of the children status. calculateActionTypes turns the number of born children and
 * the records flag into the action to take, which getActionType exposes. actionType takes part in
 * equality, hashing and parceling on top of the base fields.
 */
package com.zennezo.ui.feeding.promo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class ToolsChildrenFeedingsStatus extends ChildrenFeedingsStatus {

    @IntDef({ACTION_UNKNOWN, ACTION_OPEN_TRACKER, ACTION_OPEN_PROMO, ACTION_CHOOSE_CHILD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {}
    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_OPEN_TRACKER = 1;
    public static final int ACTION_OPEN_PROMO = 2;
    public static final int ACTION_CHOOSE_CHILD = 3;

    /**
     * calculateActionTypes never produces ACTION_UNKNOWN; the field only holds it before that
     * call.
     */
    public int actionType = ACTION_UNKNOWN;

    public ToolsChildrenFeedingsStatus() {
        // 1 is the status type that GetChildrenFeedingsLoader maps to this class.
        super(1);
    }

    @Override
    public void calculateActionTypes() {
        int childrenSize = mChildrenFeedings.size();

        // Records are needed to open the tracker or the chooser: for example, three children with
        // mHasRecords false, or no children at all, fall through to ACTION_OPEN_PROMO.
        if (childrenSize == 1 && mHasRecords) {
            actionType = ACTION_OPEN_TRACKER;
        } else if (childrenSize > 1 && mHasRecords) {
            actionType = ACTION_CHOOSE_CHILD;
        } else {
            actionType = ACTION_OPEN_PROMO;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ToolsChildrenFeedingsStatus) || !super.equals(obj)) {
            return false;
        }

        ToolsChildrenFeedingsStatus status = (ToolsChildrenFeedingsStatus) obj;

        return actionType == status.actionType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, and the Parcel constructor reads it in the same position,
        // so the two orders must stay in step.
        dest.writeInt(actionType);
    }

    public ToolsChildrenFeedingsStatus(Parcel in) {
        super(in);
        actionType = in.readInt();
    }

    @Action
    public int getActionType() {
        return actionType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), actionType);
    }

    public static final Parcelable.Creator<ToolsChildrenFeedingsStatus> CREATOR =
            new Parcelable.Creator<ToolsChildrenFeedingsStatus>() {
                public ToolsChildrenFeedingsStatus createFromParcel(Parcel in) {
                    return new ToolsChildrenFeedingsStatus(in);
                }

                public ToolsChildrenFeedingsStatus[] newArray(int size) {
                    return new ToolsChildrenFeedingsStatus[size];
                }
            };
}
