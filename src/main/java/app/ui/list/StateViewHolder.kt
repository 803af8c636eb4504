package app.ui.list

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.utils.FeedState

/**
 * The notice that notifications are switched off for the app or one of its channels. It shows
 * only for such a state, and a tap opens the system's notification settings of the app.
 */
class StateViewHolder(itemView: View, initialState: FeedState?) :
    RecyclerView.ViewHolder(itemView),
    View.OnClickListener {

    private var current: FeedState? = null

    val state: FeedState?
        get() = current

    init {
        itemView.setOnClickListener(this)
        setState(initialState)
    }

    fun bind(state: FeedState?) {
        setState(state)
    }

    fun setState(state: FeedState?) {
        current = state
        val off = state != null && (!state.enabled || state.permissions.containsValue(false))
        itemView.visibility = if (off) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        val context = v.context
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
