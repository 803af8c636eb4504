/*
 * Models one attachment point of a LayoutWidget and its link to a target anchor. Connecting stores
 * the offset pair on the source and adds the source to the target's dependents set; reset undoes
 * both sides. The two sides therefore stay in step only when links change through connectWithFlags
 * and reset. The margin is kept separately and counts only after setMargin marks the anchor
 * resolved. getResolvedMargin, canConnect and getAnchorForType read the owners' visibility,
 * baseline flag and anchor fields.
 */
package constraint.solver;

import app.error.MappingUtils;

import equations.IntValueHelper;
import equations.Variable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import measure.DependencyCollector;
import measure.DependencyGroup;

public final class ConstraintAnchor {
    /**
     * Anchors whose target is this one. The set is created on the first connect and set back to
     * null when its last dependent leaves, so readers must check for null.
     */
    public HashSet<ConstraintAnchor> dependents = null;
    /**
     * getMargin reports this only after setMargin has set resolved; otherwise it returns 0.
     */
    public int margin;
    public final int type;
    public final LayoutWidget owner;
    public ConstraintAnchor target;
    public boolean resolved;
    public int resolvedOffset = 0;
    /**
     * Integer.MIN_VALUE means no alternate offset. Any other value replaces resolvedOffset while
     * the target's owner has visibility 8.
     */
    public int offsetWhenTargetGone = Integer.MIN_VALUE;
    public Variable solverVariable;

    public ConstraintAnchor(LayoutWidget owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    /**
     * Links with the given offset and no alternate offset, and applies the canConnect check. The
     * boolean result is dropped, so a refused link leaves the anchor unchanged without any signal
     * to the caller.
     */
    public final void connect(ConstraintAnchor constraintAnchor, int i) {
        connectWithFlags(constraintAnchor, i, Integer.MIN_VALUE, false);
    }

    /**
     * A null target disconnects through reset and still counts as success. Passing true for the
     * last flag skips the canConnect check.
     */
    public final boolean connectWithFlags(ConstraintAnchor constraintAnchor, int i, int i2, boolean z) {
        if (constraintAnchor == null) {
            reset();
            return true;
        }
        if (!z && !canConnect(constraintAnchor)) {
            return false;
        }
        this.target = constraintAnchor;
        if (constraintAnchor.dependents == null) {
            constraintAnchor.dependents = new HashSet<>();
        }
        HashSet<ConstraintAnchor> hashSet = this.target.dependents;
        if (hashSet != null) {
            hashSet.add(this);
        }
        this.resolvedOffset = i;
        this.offsetWhenTargetGone = i2;
        return true;
    }

    /**
     * Passes the owner of each dependent anchor, together with the caller's index, list and group,
     * to DependencyCollector.collect. Nothing happens while no anchor depends on this one.
     */
    public final void updateDependents(int i, ArrayList arrayList, DependencyGroup dependencyGroup) {
        HashSet<ConstraintAnchor> hashSet = this.dependents;
        if (hashSet != null) {
            Iterator<ConstraintAnchor> it = hashSet.iterator();
            while (it.hasNext()) {
                DependencyCollector.collect(it.next().owner, i, arrayList, dependencyGroup);
            }
        }
    }

    public final int getMargin() {
        if (this.resolved) {
            return this.margin;
        }
        return 0;
    }

    /**
     * An owner with visibility 8 contributes 0. Otherwise, when an alternate offset is set and the
     * target's owner has visibility 8, that offset wins. For example, resolvedOffset 16 and
     * offsetWhenTargetGone 4 give 4 in that case and 16 otherwise.
     */
    public final int getResolvedMargin() {
        LayoutWidget layoutWidget = this.owner;
        if (layoutWidget.visibility == 8) {
            return 0;
        }
        int i = this.offsetWhenTargetGone;
        if (i != Integer.MIN_VALUE) {
            ConstraintAnchor constraintAnchor = this.target;
            if (constraintAnchor != null && constraintAnchor.owner.visibility == 8) {
                return i;
            }
        }
        return this.resolvedOffset;
    }

    /**
     * Maps this anchor's type, through IntValueHelper.ordinal, to another anchor on the same
     * owner. Ordinals 1 to 4 give right, bottom, left and top. Ordinals 0 and 5 to 8 give null,
     * and any other ordinal throws AssertionError.
     */
    public final ConstraintAnchor getAnchorForType() {
        int i = this.type;
        switch (IntValueHelper.ordinal(i)) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return this.owner.right;
            case 2:
                return this.owner.bottom;
            case 3:
                return this.owner.left;
            case 4:
                return this.owner.top;
            default:
                throw new AssertionError(MappingUtils.getAlignmentName(i));
        }
    }

    /**
     * Returns true as soon as one dependent's counterpart anchor, as given by getAnchorForType, is
     * connected.
     */
    public final boolean hasResolvedDependents() {
        HashSet<ConstraintAnchor> hashSet = this.dependents;
        if (hashSet == null) {
            return false;
        }
        Iterator<ConstraintAnchor> it = hashSet.iterator();
        while (it.hasNext()) {
            if (it.next().getAnchorForType().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return this.target != null;
    }

    /**
     * A null target is never accepted. Anchors of the same type may connect, except that type 6
     * needs a baseline on both owners. For differing types, the source type's ordinal selects the
     * rule, while the target type is compared as a raw value.
     */
    public final boolean canConnect(ConstraintAnchor constraintAnchor) {
        if (constraintAnchor != null) {
            int i = this.type;
            LayoutWidget otherOwner = constraintAnchor.owner;
            int i2 = constraintAnchor.type;
            if (i2 == i) {
                if (i == 6 && (!otherOwner.hasBaseline || !this.owner.hasBaseline)) {
                    return false;
                }
            } else {
                // Ordinals 0, 7 and 8 refuse. Ordinals 1 and 3 accept target types 2 or 4, plus 8
                // when the target is a GuideWidget. Ordinals 2 and 4 accept 3 or 5, plus 9 for a
                // GuideWidget. Ordinal 5 refuses 2 and 4, ordinal 6 refuses 6, 8 and 9, and both
                // accept any other type.
                switch (IntValueHelper.ordinal(i)) {
                    case 0:
                    case 7:
                    case 8:
                        return false;
                    case 1:
                    case 3:
                        {
                            boolean z;
                            if (i2 != 2 && i2 != 4) {
                                z = false;
                            } else {
                                z = true;
                            }
                            if (otherOwner instanceof GuideWidget) {
                                if (!z && i2 != 8) {
                                    return false;
                                }
                                break;
                            }
                            return z;
                        }
                    case 2:
                    case 4:
                        {
                            boolean z;
                            if (i2 != 3 && i2 != 5) {
                                z = false;
                            } else {
                                z = true;
                            }
                            if (otherOwner instanceof GuideWidget) {
                                if (!z && i2 != 9) {
                                    return false;
                                }
                                break;
                            }
                            return z;
                        }
                    case 5:
                        if (i2 != 2 && i2 != 4) {
                            break;
                        }
                        return false;
                    case 6:
                        if (i2 != 6 && i2 != 8 && i2 != 9) {
                            break;
                        }
                        return false;
                    default:
                        throw new AssertionError(MappingUtils.getAlignmentName(i));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Leaves the target's dependents set and drops that set once it is empty, then clears offsets,
     * margin and the resolved flag. Clearing this anchor's own dependents only drops the set; the
     * anchors that were in it still hold this anchor as their target.
     */
    public final void reset() {
        ConstraintAnchor constraintAnchor = this.target;
        if (constraintAnchor != null) {
            HashSet<ConstraintAnchor> hashSet = constraintAnchor.dependents;
            if (hashSet != null) {
                hashSet.remove(this);
                if (this.target.dependents.size() == 0) {
                    this.target.dependents = null;
                }
            }
        }
        this.dependents = null;
        this.target = null;
        this.resolvedOffset = 0;
        this.offsetWhenTargetGone = Integer.MIN_VALUE;
        this.resolved = false;
        this.margin = 0;
    }

    /**
     * An existing solver variable is reset and kept rather than replaced, so the same object stays
     * in use.
     */
    public final void createSolverVariable() {
        Variable variable = this.solverVariable;
        if (variable == null) {
            this.solverVariable = new Variable(1);
        } else {
            variable.reset();
        }
    }

    /**
     * Also marks the anchor resolved, which is what lets getMargin return this value.
     */
    public final void setMargin(int i) {
        this.margin = i;
        this.resolved = true;
    }

    @Override
    public final String toString() {
        return this.owner.debugName + ":" + MappingUtils.getAlignmentName(this.type);
    }
}
