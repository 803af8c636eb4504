package app.adapter

import app.delegate2.Delegate
import app.delegate2.ViewCallbacks
import app.ad.webbridge.AppHelper
import app.util.ListUtils
import app.ad.webbridge.TrackJsonHelper

@JvmField
val anyAdapter = AppHelper(2)

@JvmField
val listAdapter = ListUtils(2)

@JvmField
val mapAdapter = TrackJsonHelper(2)

/**
 * Top-level properties initialize in file order, so these must stay below the adapters they wrap.
 */
@JvmField
val nullableAnyAdapter = anyAdapter.nullable()

@JvmField
val nullableListAdapter = listAdapter.nullable()

@JvmField
val nullableMapAdapter = mapAdapter.nullable()

fun <T : Any> Adapter<T>.nullable(): NullableAdapter<T> = NullableAdapter(this)

fun <T> Adapter<T>.toCallbacks(): ViewCallbacks = ViewCallbacks(this)

fun NullableAdapter<*>.toDelegate(): Delegate = Delegate(this)
