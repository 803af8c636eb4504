/*
 * Static helpers for feeding and journal data: parsing symptom ids from JSON, formatting
 * measurements, looking up symptom names, filtering ids, and choosing the child, conception
 * attempt or memory record that sync state centers on. buildSyncState loads cached sync data for
 * an account, hands the arrays to a RendererFactory to build a Target, and derives a numeric mode
 * from which Target field is set. pickSyncSource holds the priority rules for that choice, and
 * childComparator sets its order among live children.
 */
package app.breastfeeding

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.community.JsonCommand
import app.community.UserSyncer
import app.log.CrashLog
import app.sync2.ProviderUtils
import com.zennezo.feeding.ActivityCursorHelper
import com.zennezo.ui.feeding.MeasureUnit
import com.zennezo.utils.CommonUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

class FeedingUtils {
	companion object {
		@JvmField
		val childComparator = ModeComparator(0)

		@JvmStatic
		fun parseSymptomIds(json: String?): IntArray {
			if (json.isNullOrEmpty()) return IntArray(0)
			var reader: JsonReader? = null
			return try {
				reader = JsonCommand.createJsonReader(json)
				reader.run {
					val ids = mutableListOf<Int>()
					beginObject()
					while (hasNext()) {
						if ("symptoms" == nextName()) {
							if (peek() != JsonToken.NULL) {
								beginArray()
								while (hasNext()) {
									beginObject()
									// Int.MIN_VALUE marks a missing id, so an entry whose id
									// really is Int.MIN_VALUE is dropped too.
									var id = Int.MIN_VALUE
									while (hasNext()) {
										if ("id" == nextName()) {
											id = ProviderUtils.readInt(this, Int.MIN_VALUE)
										} else {
											skipValue()
										}
									}
									endObject()
									if (id != Int.MIN_VALUE) {
										ids.add(id)
									}
								}
								endArray()
							} else {
								skipValue()
							}
						} else {
							skipValue()
						}
					}
					endObject()
					ids.toIntArray()
				}
			} catch (e: Exception) {
				CrashLog.logErrorWithCause(
					"ActivityCursorHelper\$SymptomsHelper",
					"Unable to restore symptoms",
					e
				)
				IntArray(0)
			} finally {
				CommonUtils.closeQuietly(reader)
			}
		}

		@JvmStatic
		fun formatMeasure(
			unit: MeasureUnit,
			value: Double
		): String {
			// Ordinal 1 gives two decimals, ordinal 0 a rounded integer, and any other unit one
			// decimal. A converted 1.25 becomes "1.3" here, and a converted 2.5 becomes "3" in the
			// integer branch.
			if (unit.ordinal == 1) {
				return String.format(
					Locale.US,
					"%.2f",
					BigDecimal(unit.convert(value)).setScale(
						2,
						RoundingMode.HALF_UP
					).toDouble()
				)
			}
			if (unit.ordinal != 0) {
				return String.format(
					Locale.US,
					"%.1f",
					BigDecimal(unit.convert(value)).setScale(
						1,
						RoundingMode.HALF_UP
					).toDouble()
				)
			}
			return String.format(
				Locale.US,
				"%d",
				Math.round(unit.convert(value))
			)
		}

		@JvmStatic
		fun getSymptomName(
			symptomId: Int,
			context: Context
		): String? {
			val key = String.format(
				Locale.US,
				"journal_symptom_%d",
				symptomId
			)
			// Looks up a string resource named like journal_symptom_7; getIdentifier returns 0
			// when no such resource exists, which gives null.
			val id = context.resources.getIdentifier(key, "string", context.packageName)
			return if (id != 0) context.getString(id) else null
		}

		@JvmStatic
		fun getValueRanges(id: Int): Array<Pair<Int, Int>>? {
			// Ranges are inclusive bounds on values; group 3 has two ranges, so 108 lies in none
			// of them.
			return when (id) {
				1 -> arrayOf(Pair(1, 67))
				2 -> arrayOf(Pair(123, 150))
				3 -> arrayOf(Pair(97, 107), Pair(109, 122))
				4 -> arrayOf(Pair(68, 96))
				else -> null
			}
		}

		@JvmStatic
		fun isInValueRange(
			id: Int,
			value: Int
		): Boolean {
			// Ranges are looked up by value and then tested against id; unknown keys give false.
			val ranges = getValueRanges(value)
			if (ranges != null) {
				for (range in ranges) {
					if (id >= range.first && id <= range.second) {
						return true
					}
				}
			}
			return false
		}

		@JvmStatic
		fun removeUnknownIds(ids: IntArray): IntArray {
			var result: IntArray? = null
			var count = 0
			val converter = ActivityCursorHelper.ID_FILTER
			val n = ids.size
			var i = 0
			while (i < n) {
				val id = ids[i]
				if (!converter.test(id)) {
					if (result != null) {
						i++
						continue
					}
					// First rejected id: keep the accepted ones seen so far
					result = IntArray(n - 1)
					if (i > 0) {
						System.arraycopy(
							ids,
							0,
							result,
							0,
							i
						)
					}
				} else {
					result?.set(count, id)
					++count
				}
				i++
			}
			// count is below n only after a rejection, so result is non-null whenever the
			// double-bang runs.
			return if (count < n) result!!.copyOf(count) else ids
		}

		@JvmStatic
		fun buildSyncState(
			account: Account?,
			ctx: Context,
			resolver: ContentResolver,
			targetResolver: RendererFactory
		): JournalModeResponse {
			val target: Target
			val sizeLimit: Long
			if (account != null) {
				val cache = UserSyncer.loadSyncState(
					ctx,
					resolver,
					account,
					true,
					true,
					true,
					false
				)
				@Suppress("UNCHECKED_CAST")
				val child = cache.secondary as Array<Child>
				@Suppress("UNCHECKED_CAST")
				val records = cache.tertiary as Array<MemoryRecord>
				target = targetResolver.create(
					child,
					records,
					cache.extra as ConceptionAttempt?
				)
				sizeLimit = cache.longValue
			} else {
				target = Target(null, null, null)
				// Without an account the Target is empty and the size limit is -1.
				sizeLimit = -1L
			}
			return JournalModeResponse(
				sizeLimit,
				target,
				when {
					target.child != null -> {
						if (target.child!!.hasReportedBirth) {
							2
						} else {
							1
						}
					}
					target.ttc != null -> {
						3
					}
					target.healing != null -> {
						4
					}
					else -> {
						3
					}
				}
			)
		}

		@JvmStatic
		fun pickSyncSource(
			children: Array<Child>,
			memoryRecords: Array<MemoryRecord>,
			records: ConceptionAttempt?
		): Target {
			// Only live children compete, and the comparator's first child is chosen.
			val selectedChild = if (children.isEmpty()) null else children.filter { it.isLive }.sortedWith(childComparator).firstOrNull()

            // A live child without a reported birth takes precedence over everything else.
            if (selectedChild != null && !selectedChild.hasReportedBirth) {
                return Target(
                    selectedChild,
                    null,
                    null
                )
            }

			// An active conception attempt comes next, ahead of memory records and children with a
			// reported birth.
			if (records != null && records.active) {
				return Target(
					null,
					records,
					null
				)
			}

            var selectedTtc: MemoryRecord? = null
            if (memoryRecords.isNotEmpty()) {
                // Only the newest record by dateCreated counts; if it is not healing-active, older
                // active records are not considered.
                selectedTtc = memoryRecords.maxByOrNull { it.dateCreated }
				if (!(selectedTtc?.healingActive == true)) {
					selectedTtc = null
				}
			}
			if (selectedTtc != null) {
				return Target(
					null,
					null,
                    selectedTtc
				)
			}

			// A child with a reported birth is used only when no active attempt or healing record
			// was found.
			if (selectedChild != null) {
                return Target(
                    selectedChild,
                    null,
                    null
                )
            }

			return Target(
				null,
				null,
				null
			)
		}

		@JvmStatic
		fun buildSymptomMap(): LinkedHashMap<Int, List<Int>> {
			return linkedMapOf(
				1 to listOf(3 ,12 ,17 ,19 ,26 ,36 ,59 ,69 ,74 ,76 ,80 ,82 ,98 ,106 ,109 ,113 ,123 ,130 ,132 ,137 ,144),
				2 to listOf(7 ,16 ,22 ,34 ,35 ,38 ,41 ,56 ,61 ,77 ,81 ,83 ,110 ,115 ,116 ,120 ,125 ,140),
				3 to listOf(28 ,55 ,91 ,101 ,127 ,131 ,138 ,145),
				4 to listOf(49 ,88),
				5 to listOf(6 ,10 ,13 ,23 ,24 ,39 ,72 ,75 ,78 ,79 ,84 ,85 ,100 ,104 ,107 ,111 ,112 ,117 ,128 ,135 ,136 ,141),
				6 to listOf(18 ,25 ,33 ,71 ,103 ,126),
				7 to listOf(1 ,5 ,8 ,11 ,32 ,73 ,105 ,129),
				8 to listOf(20 ,31 ,43 ,44 ,58 ,65 ,86 ,87 ,92 ,95 ,102 ,118 ,121 ,139 ,142 ,143 ,148 ,149),
				9 to listOf(4 ,40 ,47 ,48 ,68 ,70 ,99 ,124),
				10 to listOf(29 ,46),
				11 to listOf(9 ,37 ,45 ,64),
				12 to listOf(2 ,15 ,21 ,27 ,42 ,50 ,51 ,52 ,53 ,54 ,60 ,89 ,90 ,97 ,134),
				13 to listOf(14 ,57 ,63 ,66 ,94 ,147),
				14 to listOf(30 ,114),
				15 to listOf(62 ,93 ,119 ,133 ,146),
				16 to listOf(67 ,96 ,122 ,150)
			)
		}
	}
}
