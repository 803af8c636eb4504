/*
 * Orders values of many unrelated types through one Comparator whose type field, fixed at
 * construction, picks the rule, so each instance suits only one kind of value. Each branch casts
 * both arguments to its expected class, and any other argument throws ClassCastException. A branch
 * sorts ascending by its key unless it compares r against l, which gives descending order, and
 * several branches break ties on further keys. Any type outside 0 to 28 falls through to the
 * VideoSource ordering at the end.
 */
package app.forms

import android.util.Pair
import app.adapter2.LabelKey
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.metadata.mp4.SlowMotionData
import com.google.android.exoplayer2.upstream.cache.CacheSpan
import com.zennezo.ui.survey.SurveyOption
import com.zennezo.ui.survey.SurveyQuestion
import com.zennezo.utils.LabeledValue
import com.zennezo.utils.UrlSpanInfo
import com.zennezo.utils.VideoSource
import ranking.RankedEntry
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import java.io.File
import java.util.Comparator

class SwitchComparator(
    @JvmField val type: Int
) : Comparator<Any?> {
    override fun compare(
        o1: Any?,
        o2: Any?
    ): Int {
        when(type) {
            0 -> return (o1 as Int).compareTo(o2 as Int)
            1 -> return (o1 as Double).compareTo(o2 as Double)
            2 -> {
                val l = o1 as ByteArray
                val r = o2 as ByteArray
                // Arrays of different length order by length alone, shorter first. Equal lengths
                // compare byte by byte and return the signed difference of the first pair that
                // differs: [1, 2] against [1, 5] gives 2 - 5 = -3, and matching arrays give 0.
                return if (l.size == r.size) {
                    l.forEachIndexed { index, byte ->
                        val rr = r[index]
                        if (byte != rr) {
                            return (byte - rr)
                        }
                    }
                    return 0
                } else l.size - r.size
            }
            // Types 3 and 4 give the same result: LabeledValue ascending by label.
            3 -> {
                val l = o1 as LabeledValue
                val r = o2 as LabeledValue
                return l.label.compareTo(r.label)
            }
            4 -> {
                val l = o1 as LabeledValue
                val r = o2 as LabeledValue
                return l.label.compareTo(r.label)
            }
            // Ascending by birthday; type 11 swaps the operands for the reverse order.
            5 -> {
                val l = o1 as Child
                val r = o2 as Child
                return l.birthday.compareTo(r.birthday)
            }
            6 -> {
                val l = o1 as String
                val r = o2 as String
                return l.compareTo(r)
            }
            // Ascending by dateCreated; type 12 swaps the operands for the reverse order.
            7 -> {
                val l = o1 as MemoryRecord
                val r = o2 as MemoryRecord
                return l.dateCreated.compareTo(r.dateCreated)
            }
            8 -> {
                val l = o1 as SurveyQuestion
                val r = o2 as SurveyQuestion
                return l.state.compareTo(r.state)
            }
            9 -> {
                val l = o1 as SurveyOption
                val r = o2 as SurveyOption
                return l.order.compareTo(r.order)
            }
            10 -> {
                val l = o1 as ConceptionAttempt
                val r = o2 as ConceptionAttempt
                return l.startDate.compareTo(r.startDate)
            }
            11 -> {
                val l = o1 as Child
                val r = o2 as Child
                return r.birthday.compareTo(l.birthday)
            }
            12 -> {
                val l = o1 as MemoryRecord
                val r = o2 as MemoryRecord
                return r.dateCreated.compareTo(l.dateCreated)
            }
            13 -> {
                val l = o1 as Child
                val r = o2 as Child
                // Children without a reported birth first, then newest birthday first
                return if (!l.hasReportedBirth && r.hasReportedBirth) {
                    -1
                } else if (l.hasReportedBirth && !r.hasReportedBirth) {
                    1
                } else {
                    r.birthday.compareTo(l.birthday)
                }
            }
            // Higher rank first, since r is compared against l.
            14 -> {
                val l = o1 as RankedEntry
                val r = o2 as RankedEntry
                return r.rank.compareTo(l.rank)
            }
            // Descending on b; ties fall to c and then d, both ascending.
            15 -> {
                val l = o1 as androidx.media3.ui.e_2
                val r = o2 as androidx.media3.ui.e_2
                var d = r.b.compareTo(l.b)
                if (d == 0 ) {
                    d = l.c.compareTo(r.c)
                    if (d == 0) {
                        d = l.d.compareTo(r.d)
                    }
                }
                return d
            }
            // Descending on a, then on c, then on d, since every step compares r against l.
            16 -> {
                val l = o1 as androidx.media3.ui.e_2
                val r = o2 as androidx.media3.ui.e_2
                var d = r.a.compareTo(l.a)
                if (d == 0) {
                    d = r.c.compareTo(l.c)
                    if (d == 0) {
                        d = r.d.compareTo(l.d)
                    }
                }
                return d
            }
            17 -> {
                // Delegates to ExoPlayer's segment comparator, which orders by start time, then
                // end time, then speed divisor.
                return SlowMotionData.Segment.BY_START_THEN_END_THEN_DIVISOR.compare(o1 as SlowMotionData.Segment, o2 as SlowMotionData.Segment)
            }
            // Example: bitrates 500 and 800 give 800 - 500 = 300, so the 500 format sorts after
            // the 800 one.
            18 -> {
                // The track selection's order: highest bitrate first.
                return (o2 as Format).bitrate - (o1 as Format).bitrate
            }
            // The casts still run, so non-Int arguments throw even though the result never depends
            // on the values.
            19 -> {
                // The track selector's no-order ordering: every pair ties.
                o1 as Int; o2 as Int
                return 0
            }
            20 -> {
                // The track selector's format-value ordering: an unset value (Format.NO_VALUE) first.
                val l = o1 as Int
                val r = o2 as Int
                // Example: NO_VALUE against 5 gives -1, 5 against NO_VALUE gives 1, two NO_VALUE
                // give 0, and 3 against 7 gives 3 - 7 = -4.
                return if (l == Format.NO_VALUE) {
                    if (r == Format.NO_VALUE) 0 else -1
                } else if (r == Format.NO_VALUE) 1 else l - r
            }
            21 -> {
                // The cache evictor's order: least recently touched first, then the spans' own order.
                val l = o1 as CacheSpan
                val r = o2 as CacheSpan
                return if (l.lastTouchTimestamp == r.lastTouchTimestamp) l.compareTo(r)
                    else l.lastTouchTimestamp.compareTo(r.lastTouchTimestamp)
            }
            // Ascending Double, the same result as type 1.
            22 -> {
                val l = o1 as Double
                val r = o2 as Double
                return l.compareTo(r)
            }
            23 -> {
                val l = o1 as File
                val r = o2 as File
                // Latest session id first.
                return r.name.compareTo(l.name)
            }
            24 -> {
                // Both names need at least 15 characters, "event".length plus 10, or eventName's
                // substring throws StringIndexOutOfBoundsException; anything after those
                // characters is ignored, so files differing only there tie.
                val l = o1 as File
                val r = o2 as File
                // Oldest event file first: names compared without their priority suffix.
                return eventName(l).compareTo(eventName(r))
            }
            25 -> {
                val l = o1 as Pair<*, *>
                val r = o2 as Pair<*, *>
                // first is cast to Int, so any other payload throws; larger values sort first.
                return (r.first as Int).compareTo(l.first as Int)
            }
            26 -> {
                // Ascending Long.
                return (o1 as Long).compareTo(o2 as Long)
            }
            27 -> {
                val l = o1 as LabelKey
                val r = o2 as LabelKey
                // Ascending by code.
                return l.code.compareTo(r.code)
            }
            28 -> {
                val l = o1 as UrlSpanInfo
                val r = o2 as UrlSpanInfo
                // Earlier spanStart first; for equal starts the larger spanEnd, so the wider span,
                // comes first; then inline ascending. Example: spans (2, 9) and (2, 5) give
                // 5.compareTo(9) < 0, so (2, 9) sorts before (2, 5).
                return l.spanStart.compareTo(r.spanStart).let {
                    if (it == 0) {
                        r.spanEnd.compareTo(l.spanEnd).let {
                            if (it == 0) {
                                // Reached only when start and end both tie, so equal inline values
                                // return that 0.
                                if (l.inline != r.inline) {
                                    l.inline.compareTo(r.inline)
                                } else it
                            } else it
                        }
                    } else it
                }
            }
            else -> {
                // Larger shortSide first, then larger longSide, bitRate and totalBitrateKbps in
                // turn; the frame rate result is negated, so the higher frameRate also comes
                // first. Example: short sides 720 and 1080 give 1080.compareTo(720) > 0, so the
                // 720 source sorts after the 1080 one.
                val l = o1 as VideoSource
                val r = o2 as VideoSource
                return r.shortSide.compareTo(l.shortSide).let {
                    if (it == 0) {
                        r.longSide.compareTo(l.longSide).let {
                            if (it == 0) {
                                r.bitRate.compareTo(l.bitRate).let {
                                    if (it == 0) {
                                        r.totalBitrateKbps.compareTo(l.totalBitrateKbps).let {
                                            if (it == 0) {
                                                (l.frameRate.compareTo(r.frameRate) * -1).let {
                                                    if (it == 0) {
                                                        // Prefer https urls when both urls are present
                                                        val lu = l.url
                                                        val ru = r.url
                                                        // Applies only when both urls are non-null and
                                                        // exactly one starts with "https", a case-sensitive
                                                        // prefix check; otherwise the sources tie at 0.
                                                        if (lu != null && lu.startsWith("https") && ru != null && !ru.startsWith("https")) {
                                                            -1
                                                        } else if (lu != null && !lu.startsWith("https") && ru != null && ru.startsWith("https")) {
                                                            +1
                                                        } else {
                                                            it
                                                        }
                                                    } else it
                                                }
                                            } else it
                                        }
                                    } else it
                                }
                            } else it
                        }
                    } else it
                }
            }
        }
    }

    // An event file's name without its priority suffix: "event" and its ten-digit sequence number.
    private fun eventName(file: File): String = file.name.substring(0, "event".length + 10)
}
