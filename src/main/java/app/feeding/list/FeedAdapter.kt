/*
 * Backs a RecyclerView of notification preference rows for one of two screens, chosen by which
 * public constructor is used. Callers set state, items and showNotice, then call rebuildRows,
 * which flattens them into CacheKey rows and passes the old and new lists to submitLists.
 * getItemCount and getItemViewType read rows. onCreateViewHolder picks a holder by row kind and
 * hands it the screen's callbacks, and onBindViewHolder casts each row's value to the type its
 * kind carries.
 */
package app.feeding.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.DiffAdapter
import app.alarm.settings.NotificationPreference
import app.error.MappingUtils
import app.ui.list.ClickableItemViewHolder
import app.ui.list.StateViewHolder
import app.ui.list.SwitchItemViewHolder
import app.util.HashUtils
import com.zennezo.R
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.utils.FeedState

/**
 * The primary constructor is private, so every instance comes from one of the two constructors
 * below. They pair FeedingView with a FeedingDispatcher and MultiView with a MultiCallbacks, and
 * the casts in onCreateViewHolder rely on that pairing.
 */
class FeedAdapter private constructor(
    val viewsType: Int,
    context: Context,
    initialState: FeedState?,
    callbacks: ClickAndCheckListener
) : DiffAdapter() {
    /**
     * Set once from viewsType in init and used as the value of the header row.
     */
    val headerTitle: String
    val inflater: LayoutInflater
    val callbacks: ClickAndCheckListener
    /**
     * Handed to each StateViewHolder when it is created, while state reaches the holder through
     * the state row on every bind.
     */
    var initialState: FeedState?
    var state: FeedState? = null
    /**
     * Null gives no preference rows, but the header row is still added.
     */
    var items: ArrayList<NotificationPreference>? = null
    /**
     * Copied into the selected flag of every preference row on the next rebuildRows.
     */
    var showNotice = false
    /**
     * Only rebuildRows replaces this list.
     */
    var rows: ArrayList<CacheKey>

    constructor(context: Context, initialState: FeedState?, callbacks: FeedingDispatcher) : this(
        FeedingView,
        context,
        initialState,
        callbacks
    )

    constructor(context: Context, initialState: FeedState?, callbacks: MultiCallbacks) : this(
        MultiView,
        context,
        initialState,
        callbacks
    )

    override fun getItemCount(): Int {
        return rows!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // The kind is one of FeedItemRow, StateRow or HeaderRow.
        return rows!![position]!!.kind
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = holder.itemViewType
        val key = rows!![position]
        // The value types match what rebuildRows stores: FeedItemRow holds a
        // NotificationPreference, StateRow a FeedState and HeaderRow a String.
        when (itemViewType) {
            FeedItemRow -> {
                val feedItemViewHolder = holder as SwitchItemViewHolder
                val pref = key!!.value as NotificationPreference
                // rebuildRows sets selected on every preference row, so the assertion holds for
                // the rows it builds.
                feedItemViewHolder.bind(pref, key.position, key.selected!!)
            }

            StateRow -> {
                val stateViewHolder = holder as StateViewHolder
                val state = key!!.value as FeedState
                stateViewHolder.bind(state)
            }

            HeaderRow -> {
                val headerViewHolder = holder as ClickableItemViewHolder
                val title = key!!.value as String
                headerViewHolder.titleView.text = title
            }

            else -> throw IllegalArgumentException(MappingUtils.concatIntAndString(itemViewType, "Not supported holder type: "))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both branches inflate the same three layouts and differ only in the callbacks type given
        // to the holders, so any viewsType other than MultiView takes the FeedingDispatcher
        // branch.
        when (viewsType) {
            MultiView -> {
                val listener = callbacks as MultiCallbacks
                return when (viewType) {
                    FeedItemRow -> return SwitchItemViewHolder(
                        inflater.inflate(
                            R.layout.ci__feed_item,
                            parent,
                            false
                        ), listener
                    )

                    StateRow -> return StateViewHolder(
                        inflater.inflate(
                            R.layout.item__state,
                            parent,
                            false
                        ), initialState
                    )

                    HeaderRow -> return ClickableItemViewHolder(
                        inflater.inflate(
                            R.layout.ci__header,
                            parent,
                            false
                        ), listener
                    )

                    else -> throw IllegalArgumentException(MappingUtils.concatIntAndString(viewType, "No holder for type: "))
                }
            }

            else -> {
                val listener = callbacks as FeedingDispatcher
                return when (viewType) {
                    FeedItemRow -> return SwitchItemViewHolder(
                        inflater.inflate(
                            R.layout.ci__feed_item,
                            parent,
                            false
                        ),
                        listener
                    )

                    StateRow -> return StateViewHolder(
                        inflater.inflate(
                            R.layout.item__state,
                            parent,
                            false
                        ),
                        initialState
                    )

                    HeaderRow -> return ClickableItemViewHolder(
                        inflater.inflate(
                            R.layout.ci__header,
                            parent,
                            false
                        ),
                        listener
                    )

                    else -> throw IllegalArgumentException(MappingUtils.concatIntAndString(viewType, "No holder for type: "))
                }
            }
        }
    }

    /**
     * Nothing else rebuilds rows, so this must run after state, items or showNotice change. For
     * example, an enabled state with one channel false, three items and showNotice true gives
     * [state, header, pref0, pref1, pref2], with every preference row selected.
     */
    fun rebuildRows() {
        val oldRows = rows!!
        val newRows = ArrayList<CacheKey>()

        val state = state
        if (state != null) {
            // The state row is added when the state is disabled or when a channel of it is off.
            // With a null state there is no state row.
            if (state.permissions.containsValue(false) || !state.enabled) {
                newRows.add(CacheKey(StateRow, 0, state))
            }
        }

        //header
        newRows.add(CacheKey(HeaderRow, 0, headerTitle))

        val items = items
        val selected = showNotice
        if (items != null) {
            val itemsSize = items!!.size
            for (i in 0 until itemsSize) {
                val pref = items!![i]

                // The position comes from HashUtils.positionOf with the list size and index, and
                // SwitchItemViewHolder receives it on bind.
                val position = HashUtils.positionOf(itemsSize, i)
                val newRow = CacheKey(FeedItemRow, position, pref)
                newRow.selected = selected
                newRows.add(newRow)
            }
        }
        // rows already holds the new list when submitLists is called, so the count and kinds the
        // adapter reports match newRows.
        rows = newRows
        submitLists(oldRows, newRows)
    }

    companion object {
        /**
         * View kinds and row kinds are compared in separate places, so HeaderRow sharing the value
         * 0 with MultiView does not clash.
         */
        private const val MultiView = 0
        private const val FeedingView = 1

        private const val FeedItemRow = 2
        private const val StateRow = 3
        private const val HeaderRow = 0
    }

    init {
        // MultiView gets the message-settings header string, and any other viewsType gets the
        // sounds-settings one.
        headerTitle = context.getString(
            if (viewsType == MultiView) R.string.feed_header_message_settings else R.string.feed_header_sounds_settings
        )
        this.inflater = LayoutInflater.from(context)
        this.callbacks = callbacks
        this.initialState = initialState
        this.rows = ArrayList<CacheKey>()
    }
}
