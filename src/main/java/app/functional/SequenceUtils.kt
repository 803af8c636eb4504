@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.functional

import kotlin.sequences.FilteringSequence
import kotlin.sequences.TransformingSequence

// Always throws NullPointerException: there is nothing to fill the list from
fun createList(): ArrayList<Any?> = throw NullPointerException()

/**
 * Nulls produced by the transform are dropped, because filter keeps what the null check rejects.
 */
fun mapNotNull(sequence: Sequence<Any?>, transform: (Any?) -> Any?): FilteringSequence<Any?> =
  filter(
    TransformingSequence(sequence, transform),
    IsNullPredicate.NULL_CHECK,
  )

// Keeps the elements for which the predicate returns false
fun filter(
  sequence: TransformingSequence<Any?, Any?>,
  predicate: (Any?) -> Boolean,
): FilteringSequence<Any?> =
  FilteringSequence(sequence, false, predicate)

/**
 * Empty input gives emptyList and one element gives listOf; only longer inputs build a mutable
 * list.
 */
fun toList(sequence: Sequence<Any?>): List<Any?> {
  val it = sequence.iterator()
  if (!it.hasNext()) return emptyList()
  val element = it.next()
  if (!it.hasNext()) return listOf(element)
  return mutableListOf<Any?>().apply {
    add(element)
    while (it.hasNext()) {
      add(it.next())
    }
  }
}
