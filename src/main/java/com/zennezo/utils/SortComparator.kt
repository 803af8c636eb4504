package com.zennezo.utils

import androidx.media3.datasource.cache.CacheSpan
import app.ads2.Child
import app.ads2.MemoryRecord
import models.Item
import app.sync2.Operation

/**
 * sortKind selects which element type is compared. Both arguments must be of that type, or the
 * cast throws ClassCastException. Any value outside 3..7 compares cache spans (least recently
 * used first). (Kinds 0 to 2, subtitle entries, cue holders and timed texts, had no creator and
 * were removed.)
 */
class SortComparator(val sortKind: Int) : Comparator<Any> {

    override fun compare(o1: Any, o2: Any): Int {
        return when (sortKind) {
            3 -> {
                val op1 = o1 as Operation
                val op2 = o2 as Operation
                op1.version.compareTo(op2.version)
            }
            4 -> {
                val menu1 = o1 as Item
                val menu2 = o2 as Item
                val hidden1 = menu1.isHidden()
                val hidden2 = menu2.isHidden()
                // Visible items come before hidden ones. Within each group, items are ordered by
                // ascending rank.
                when {
                    !hidden1 && hidden2 -> -1
                    hidden1 && !hidden2 -> 1
                    else -> menu1.rank.compareTo(menu2.rank)
                }
            }
            5 -> {
                val child1 = o1 as Child
                val child2 = o2 as Child
                val knownDueDate1 = child1.hasReportedBirth
                val knownDueDate2 = child2.hasReportedBirth
                // Children with hasReportedBirth false come first. Within the same status, the
                // later birthday sorts first. Example: birthdays 200 and 100 order as 200, 100.
                if (knownDueDate1 || !knownDueDate2) {
                    if (!knownDueDate1 || knownDueDate2) {
                        val birthday1 = child1.birthday
                        val birthday2 = child2.birthday
                        return when {
                            birthday1 < birthday2 -> 1
                            birthday1 > birthday2 -> -1
                            else -> 0
                        }
                    }
                    1
                } else {
                    -1
                }
            }
            6 -> {
                val mr1 = o1 as MemoryRecord
                val mr2 = o2 as MemoryRecord
                val dc1 = mr1.dateCreated
                val dc2 = mr2.dateCreated
                // Newest dateCreated first (descending).
                when {
                    dc1 < dc2 -> 1
                    dc1 > dc2 -> -1
                    else -> 0
                }
            }
            7 -> {
                val mr1 = o1 as Char
                val mr2 = o2 as Char
                mr1.compareTo(mr2)
            }
            else -> {
                val mr1 = o1 as CacheSpan
                val mr2 = o2 as CacheSpan
                val dc1 = mr1.lastTouchTimestamp
                val dc2 = mr2.lastTouchTimestamp
                // Least recently used first. Equal timestamps fall back to the spans' own order,
                // so distinct spans with the same timestamp can still be ordered.
                when {
                    dc1 - dc2 == 0L -> mr1.compareTo(mr2)
                    dc1 < dc2 -> -1
                    else -> 1
                }
            }
        }
    }
}
