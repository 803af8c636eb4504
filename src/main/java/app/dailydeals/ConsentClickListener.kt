package app.dailydeals

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.companion.DailyDealsList
import app.forms2.Bounty
import app.forms2.Leadgen
import app.offer.holder.CustomFieldHolder
import app.offer.holder.OfferCardViewHolder
import app.offers.OfferActionType
import app.tracking4.ItemKey
import app.vast.CompanionAd
import app.vast.CompanionAdView
import app.vast.Launcher
import com.lansano.otpublishers.headless.UI.adapter.B_2
import com.lansano.otpublishers.headless.UI.adapter.w_2
import com.lansano.otpublishers.headless.UI.adapter.x_2
import com.lansano.otpublishers.headless.UI.fragment.D_2
import schedule.DateScheduleModule

/**
 * Click listener shared by several screens; [tag] selects which action runs
 * and how [source], [topic] and [entry] are interpreted.
 */
class ConsentClickListener : View.OnClickListener {
    /**
     * Selects the action: 0 is a feeding item click and 1 a companion ad click-through. 2 to 4
     * show a preference fragment, 5 handles a Bounty offer and any other value a Leadgen offer.
     * The types of source, topic and entry depend on it.
     */
    val tag: Int
    val source: Any?
    val topic: Any?
    val entry: Any?

    constructor(source: Any?, tag: Int, topic: Any?, entry: Any?) {
        this.tag = tag
        this.source = source
        this.topic = topic
        this.entry = entry
    }

    override fun onClick(view: View?) {
        when (this.tag) {
            0 -> {
                val value = (this.source as DateScheduleModule).value
                val itemKey = this.topic as ItemKey?
                val item = this.entry as FeedingItemBase
                // The click is tracked only when a key is present; the item callback runs either
                // way.
                if (itemKey != null) {
                    item.tracker.trackClick(itemKey, value)
                }
                val callback = item.callbacks
                if (callback != null) {
                    callback.onItemClicked(value)
                }
            }
            1 -> {
                // The target is the click-through of the first CompanionAd, so an empty list
                // throws NoSuchElementException.
                var intent: Intent? = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse((((source as DailyDealsList).items as List<*>).first() as CompanionAd).clickThrough)
                )
                val adView = this.topic as CompanionAdView
                // When no installed app handles the VIEW intent, nothing is started and onLaunched
                // is not called. This avoids ActivityNotFoundException.
                if (intent!!.resolveActivity(adView.context.packageManager) == null) {
                    intent = null
                }
                if (intent != null) {
                    adView.context.startActivity(intent)
                    (this.entry as Launcher).onLaunched()
                }
            }
            2 -> {
                val option = this.source as x_2
                val fragment = this.topic as D_2
                // Skipped while the fragment is already added, so repeated taps do not show the
                // same instance twice.
                if (!fragment.isAdded) {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("CUSTOM_PREF_ARRAY", option.f)
                    bundle.putString("ITEM_LABEL", option.e)
                    bundle.putString("ITEM_DESC", option.d)
                    val optionViewHolder = this.entry as w_2
                    // This is read at click time and can be RecyclerView.NO_POSITION (-1) if the
                    // row is pending a layout.
                    bundle.putInt("ITEM_POSITION", optionViewHolder.adapterPosition)
                    bundle.putString("DESC_TEXT_COLOR", option.b)
                    // This branch passes a null title colour, while branch 3 uses the description
                    // colour for both.
                    bundle.putString("TITLE_TEXT_COLOR", null)
                    bundle.putBoolean("PURPOSE_TOGGLE_STATE", option.i)
                    fragment.setArguments(bundle)
                    fragment.N = option.g
                    val activity = option.c as FragmentActivity
                    // Branch 3 shows under a different tag, while branch 4 reuses this one.
                    fragment.show(activity.supportFragmentManager, "OT_CONSENT_PREF_OPTION_FRAGMENT_TAG")
                }
            }
            3 -> {
                val option = this.source as x_2
                val fragment = this.topic as D_2
                if (!fragment.isAdded) {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("TOPIC_PREF_ARRAY", option.f)
                    bundle.putString("ITEM_LABEL", option.e)
                    bundle.putString("ITEM_DESC", option.d)
                    val topicViewHolder = this.entry as B_2
                    bundle.putInt("ITEM_POSITION", topicViewHolder.adapterPosition)
                    val textColor = option.b
                    bundle.putString("DESC_TEXT_COLOR", textColor)
                    bundle.putString("TITLE_TEXT_COLOR", textColor)
                    bundle.putBoolean("PURPOSE_TOGGLE_STATE", option.i)
                    fragment.setArguments(bundle)
                    fragment.N = option.g
                    val activity = option.c as FragmentActivity
                    fragment.show(activity.supportFragmentManager, "OT_CONSENT_PREF_FRAGMENT_TAG")
                }
            }
            4 -> {
                val optionsFragment = this.source as com.lansano.otpublishers.headless.cmp.ucp.ui.fragments.b_2
                val purposesAdapter = this.topic as com.lansano.otpublishers.headless.cmp.ucp.ui.adapters.b_2
                val headerViewHolder = this.entry as com.lansano.otpublishers.headless.cmp.ucp.ui.adapters.a_2
                if (!optionsFragment.isAdded) {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("CUSTOM_PREF_ARRAY", purposesAdapter.b)
                    bundle.putString("ITEM_LABEL", purposesAdapter.c)
                    bundle.putString("ITEM_DESC", purposesAdapter.d)
                    bundle.putInt("ITEM_POSITION", headerViewHolder.adapterPosition)
                    bundle.putString("DESC_TEXT_COLOR", purposesAdapter.e)
                    // Unlike branches 2 and 3, no TITLE_TEXT_COLOR is put here.
                    bundle.putBoolean("PURPOSE_TOGGLE_STATE", purposesAdapter.g)
                    optionsFragment.setArguments(bundle)
                    optionsFragment.w = purposesAdapter.f
                    val activity = purposesAdapter.a as FragmentActivity
                    optionsFragment.show(activity.supportFragmentManager, "OT_CONSENT_PREF_OPTION_FRAGMENT_TAG")
                }
            }
            5 -> {
                val offer = (source as CustomFieldHolder).offer
                // Offers that are not a Bounty are ignored. The view is force-unwrapped only past
                // this check.
                val bounty = offer as? Bounty
                if (bounty != null) {
                    val clickedView = view!!
                    val actionType = OfferActionType.PRIMARY
                    val id = bounty.id
                    (topic as (View, String, OfferActionType) -> Unit).invoke(clickedView, id, actionType)
                    (entry as (View, Bounty) -> Unit).invoke(clickedView, bounty)
                }
            }
            else -> {
                val offerCard = this.source as OfferCardViewHolder
                val offer = offerCard.offer
                val leadgen = offer as? Leadgen
                if (leadgen != null) {
                    val clickedView = view!!
                    val actionType = OfferActionType.PRIMARY
                    val id = leadgen.id
                    (topic as (View, String, OfferActionType) -> Unit).invoke(clickedView, id, actionType)
                    val clickHandler = offerCard.clickHandler
                    // refresh runs before canHandle(true) is asked. The action callback has
                    // already fired, and the Leadgen callback fires only when canHandle returns
                    // true.
                    clickHandler.refresh()
                    if (clickHandler.canHandle(true)) {
                        (entry as (View, Leadgen) -> Unit).invoke(clickedView, leadgen)
                    }
                }
            }
        }
    }
}
