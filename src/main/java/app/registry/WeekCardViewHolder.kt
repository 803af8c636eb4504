/*
 * Binds a registry card in a RecyclerView: HTML body text goes to a text view, and each of two
 * buttons shows its label and keeps its URL as a view tag. When a button is clicked, the holder
 * opens that URL through the hosting RegistryFeedFragment. At stage 0 it also saves a preference
 * flag and broadcasts a registry update, and it can send a link-click tracking event. Clicks only
 * take effect after bindButton has tagged the button and target has been assigned.
 */
package app.registry

import android.content.Intent
import android.content.SharedPreferences
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.article.adapter.FeedActionListener as SectionCallbacks
import app.consent.util.IntentActions
import app.feed.ui.LinkClickHandler
import ads2.TextFormatter
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.utils.CommonUtils

/**
 * The holder itself handles clicks on both buttons; callback.target must be a
 * RegistryFeedFragment, or the cast in onClick throws.
 */
class WeekCardViewHolder(
    root: View,
    @JvmField val weekByWeekCallback: SectionCallbacks,
    @JvmField val callback: MultiCallbacks,
) : RecyclerView.ViewHolder(root), View.OnClickListener {

    @JvmField val titleView: TextView = root.findViewById(android.R.id.text1)
    @JvmField val subtitleView: TextView = root.findViewById(android.R.id.text2)
    @JvmField val primaryButton: Button = root.findViewById(android.R.id.button1)
    @JvmField val secondaryButton: Button = root.findViewById(android.R.id.button2)
    @JvmField val bodyView: TextView = root.findViewById(R.id.description)
    @JvmField val linkHandler = LinkClickHandler(this, 9)

    @JvmField var linkState: RegistrySummary? = null
    @JvmField var target: Target? = null
    /**
     * Stays -1 until assigned; selectImage sends -1 to its else branch.
     */
    @JvmField var stage: Int = -1
    @JvmField var defaults: RegistryBuilderModuleConfig? = null

    init {
        primaryButton.setOnClickListener(this)
        secondaryButton.setOnClickListener(this)

        root.findViewById<ImageView>(android.R.id.icon)
            .setImageResource(R.drawable.registry_tile_logo)
    }

    override fun onClick(view: View) {
        // The URL tag is written only by bindButton, so a button that was never bound returns
        // here.
        val url = view.getTag(R.id.tracking_secondaryname) as String? ?: return

        if (url.isEmpty()) return
        when (view.id) {
            android.R.id.button1, android.R.id.button2 -> {
                // With no target there are no ids to build the preference key, so the click does
                // nothing.
                val target = target ?: return
                val stage = stage
                val fragment = callback.target as RegistryFeedFragment
                // The link opens before the flag is saved or tracking runs, so it opens even if
                // those steps are skipped.
                RegistryFeedFragment.startLinkActivity(fragment, url, null)

                if (stage == 0) {
                    val cache = fragment.feedStateCache
                    if (cache != null) {
                        // Persist a flag keyed by account, child and conception, then notify listeners
                        val accountId = fragment.presenter.authState.userId
                        val editor: SharedPreferences.Editor = cache.prefs.edit()
                        // A missing child or ttc becomes -1, so a key is still built, for example
                        // from accountId, -1 and a conception id.
                        val childId = target.child?.localId ?: -1L
                        val conceptionId = target.ttc?.localId ?: -1L
                        // apply writes asynchronously; the broadcast that follows does not wait
                        // for the write to finish.
                        editor.putBoolean(
                            "urb_ahr_" + TextFormatter.buildTargetKey(accountId, childId, conceptionId),
                            true,
                        ).apply()
                        LocalBroadcastManager.getInstance(cache.context)
                            .sendBroadcast(Intent(IntentActions.ACTION_REGISTRY_UPDATED))
                    }
                }

                if (TrackingManager.isMissingOrInactive(fragment.feed)) {
                    // Only button1 and button2 reach this branch, so the cast to Button holds.
                    val text = (view as Button).text.toString()
                    val tracker = fragment.tracker
                    val params = TrackingManager.buildSimpleLinkClickParams(
                        "6b1a7a2c8d14461cbb67be3af2dc1bab",
                        text,
                        url,
                        "native",
                        "registry_hero",
                    )
                    val sourceParams = TrackingManager.buildSourceContextParams(
                        fragment.getAction2(),
                    )
                    // The subtype is added to the map after it is built, so it is sent along with
                    // the built parameters.
                    params["Link_click_subtype"] = "link_click_simple"
                    tracker.sendSnowplowEvent(
                        "snowplow_link_click",
                        params,
                        sourceParams,
                    )
                }
            }
        }
    }

    fun bindHtml(view: TextView, html: String?) {
        // Null or empty HTML hides the view and clears its text, so a recycled row shows no stale
        // body.
        if (html.isNullOrEmpty()) {
            view.visibility = View.GONE
            view.text = null
        } else {
            view.visibility = View.VISIBLE
            val s: Spanned = CommonUtils.fromHtml(html)
            view.text = s
            // Link taps in the rendered HTML go to this holder's linkHandler.
            CommonUtils.applyLinkHandler(view, linkHandler)
        }
    }

    companion object {
        // Picks the content for the stage, preferring the override when present
        @JvmStatic
        fun selectImage(
            defaults: RegistryBuilderModuleConfig,
            stage: Int,
            overrides: RegistryBuilderOverride?,
        ): RegistryBuilderContent {
            // Each stage falls back field by field: at stage 1 with an override whose engaged is
            // null, defaults.engaged is returned.
            return when (stage) {
                1 -> overrides?.engaged ?: defaults.engaged
                2 -> overrides?.linked ?: defaults.linked
                else -> overrides?.notEngaged ?: defaults.notEngaged
            }
        }

        @JvmStatic
        fun bindButton(
            view: Button,
            text: String?,
            url: String?,
        ) {
            // The button is hidden unless both text and URL are present, and a hidden button
            // receives no clicks.
            if (text.isNullOrEmpty() || url.isNullOrEmpty()) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                view.text = text
                view.setTag(R.id.tracking_secondaryname, url)
            }
        }
    }
}
