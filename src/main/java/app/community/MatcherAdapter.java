/*
 * Tests whether two values refer to the same item, and whether they are the same item with equal
 * content. kind selects the value type for both tests: 0 is String, 1 is MemoryRecord, and any
 * other value is ConceptionAttempt. Arguments of any other type fail the cast with
 * ClassCastException. matches compares identifiers, and matchesExactly compares whole objects
 * while ignoring their local ids.
 */
package app.community;

import android.text.TextUtils;

import app.ads2.ConceptionAttempt;
import app.ads2.MemoryRecord;

import java.util.Objects;

public final class MatcherAdapter implements MatchPredicate {

    public final int kind;

    public MatcherAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean matches(Object a, Object b) {
        boolean result;
        switch (kind) {
            case 0:
                // Null-safe; two nulls match.
                result = Objects.equals((String)a, (String)b);
                break;
            case 1:
                {
                    MemoryRecord thisMr = (MemoryRecord)a;
                    MemoryRecord thatMr = (MemoryRecord)b;
                    // The identifiers are tried in order: server uid, then server child uid, then
                    // server pregnancy uid. The first one that both records have non-empty decides
                    // the result. For example, if a has serverUid "x" and b's is empty, the child
                    // uids are compared next.
                    if (TextUtils.isEmpty(thisMr.serverUid) || TextUtils.isEmpty(thatMr.serverUid)) {
                        if (TextUtils.isEmpty(thisMr.serverChildUid) || TextUtils.isEmpty(thatMr.serverChildUid)) {
                            if (TextUtils.isEmpty(thisMr.serverPregnancyUid) || TextUtils.isEmpty(thatMr.serverPregnancyUid)) {
                                // A local id is compared only when neither side is -1; otherwise
                                // the local child ids are tried.
                                if (thisMr.localId != -1 && thatMr.localId != -1) {
                                    result = thisMr.localId == thatMr.localId;
                                } else {
                                    if (thisMr.localChildId != -1 && thatMr.localChildId != -1) {
                                        result = thisMr.localChildId == thatMr.localChildId;
                                    } else {
                                        // With no shared identifier at all, the records match only
                                        // if they are fully equal.
                                        result = thisMr.equals(thatMr);
                                    }
                                }
                            } else {
                                result = TextUtils.equals(thisMr.serverPregnancyUid, thatMr.serverPregnancyUid);
                            }
                        } else {
                            result = TextUtils.equals(thisMr.serverChildUid, thatMr.serverChildUid);
                        }
                    } else {
                        result = TextUtils.equals(thisMr.serverUid, thatMr.serverUid);
                    }
                }
                break;
            default:
                {
                    ConceptionAttempt t1 = (ConceptionAttempt)a;
                    ConceptionAttempt t2 = (ConceptionAttempt)b;
                    // A -1 local id on either side counts as a match. For example, -1 and 7 give
                    // true, and 5 and 7 give false.
                    result = t1.localId == -1 || t2.localId == -1 || t1.localId == t2.localId;
                }
        }
        return result;
    }

    @Override
    public boolean matchesExactly(Object a, Object b) {
        boolean result;
        switch (kind) {
            case 0:
                result = Objects.equals((String)a, (String)b);
                break;
            case 1:
                {
                    MemoryRecord mrt1 = (MemoryRecord)a;
                    MemoryRecord mrt2 = (MemoryRecord)b;
                    // a takes b's local ids for the equals call and gets its own back afterwards.
                    // The result therefore ignores local ids, and a is left as it was.
                    long localId = mrt1.localId;
                    long localChildId = mrt1.localChildId;
                    mrt1.localId = mrt2.localId;
                    mrt1.localChildId = mrt2.localChildId;
                    result = mrt1.equals(mrt2);
                    mrt1.localId = localId;
                    mrt1.localChildId = localChildId;
                }
                break;
            default:
                {
                    ConceptionAttempt t1 = (ConceptionAttempt)a;
                    ConceptionAttempt t2 = (ConceptionAttempt)b;
                    // Same swap as for records: a borrows b's localId for equals and then restores
                    // its own.
                    long localId = t1.localId;
                    t1.localId = t2.localId;
                    result = t1.equals(t2);
                    t1.localId = localId;
                }
        }
        return result;
    }
}
