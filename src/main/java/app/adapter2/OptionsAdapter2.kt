/*
 * Shows the settings options as rows of one pager layout, passing eight option ids and eight
 * caption strings to OptionsSectionAdapter. The o_2 object built in init is shared by every row
 * holder. onCreateViewHolder ignores the view type, so all rows come from createViewHolder.
 */
package app.adapter2

import android.content.Context
import android.support.v4.media.session.o_2
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.viewholders.OptionsViewHolder

import com.lansano.otpublishers.headless.UI.fragment.d_2
import com.zennezo.R
import com.zennezo.ui.feeding.OptionsState

/**
 * The two arrays pair by index: option 1 gets the tracking caption, 2 the rating caption, and so
 * on up to option 6 with the privacy choices action; both must keep the same length and order.
 */
class OptionsAdapter2(
                      context: Context,
                      state: OptionsState,
                      trackSwitcher: d_2) : OptionsSectionAdapter(context,
        arrayOf(1, 2, 4, 5, 3, 8, 7, 6),
        arrayOf(
                R.string.settings_opt_track_caption,
                R.string.settings_opt_rate_caption,
                R.string.settings_opt_public_info,
                R.string.settings_opt_copyrights,
                R.string.settings_opt_content_report,
                R.string.settings_opt_about_privacy,
                R.string.privacy_pref_cd_privacy_options,
                R.string.privacy_policy_action_my_choices),
        state) {
    // members
    @JvmField
    val inflater: LayoutInflater
    @JvmField
    val trackSwitcher: o_2

    init {
        inflater = LayoutInflater.from(context)
        // Built once from this adapter, the shared state and the given d_2 value, then passed to
        // each holder.
        this.trackSwitcher = o_2(this, 5, state, trackSwitcher)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return  createViewHolder(parent)
    }

    override fun createViewHolder(parent: ViewGroup): OptionsViewHolder {
        val view = inflater.inflate(R.layout.item_options_section_pager, parent, false)
        return OptionsViewHolder(view, trackSwitcher)
    }
}
