/*
 * A journal card with four mood choices and a button that opens the manual tracker, which reports
 * clicks and its own impression for analytics. init gives each mood TextView its text and a top
 * icon, and registers the holder as the click listener. onClick sends a link-click event through
 * the callback. Then it either starts the tracker screen directly or passes a custom-activity
 * intent, titled with the chosen mood, to the fragment's handleActivityResult. The Trackable
 * methods build the impression from the fragment's action2.
 */
package app.feed.ui

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.consent.util.IntentActions
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.feeding.JournalGenericItemFragment
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.fragment.DiscussionLoaderCallbacks
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.utils.CommonUtils
import impression.Impression
import impression.Trackable

class MoodTrackerViewHolder(
  view: View,
  private val callback: DiscussionLoaderCallbacks,
  private val trackable: PregnancySummaryFragment,
) : RecyclerView.ViewHolder(view), View.OnClickListener, Trackable {

  companion object {
    /**
     * Returns null for any view that is not a TextView; that null is still passed to
     * sanitizeEventName.
     */
    fun getTextOrNull(v: View): String? {
      return if (v is TextView) v.text.toString() else null
    }

    /**
     * Maps positions 0 to 3 to the four mood strings and icons. Any other value throws, and only
     * the four fixed calls in init reach it.
     */
    private fun setMoodLabel(v: TextView, which: Int) {
      val textId: Int
      val iconId: Int
      when (which) {
        0 -> {
          textId = R.string.tracker_mood_option1
          iconId = R.drawable.ic_tracker_mood_1
        }

        1 -> {
          textId = R.string.tracker_mood_option2
          iconId = R.drawable.ic_tracker_mood_2
        }

        2 -> {
          textId = R.string.tracker_mood_option3
          iconId = R.drawable.ic_tracker_mood_3
        }

        3 -> {
          textId = R.string.tracker_mood_option4
          iconId = R.drawable.ic_tracker_mood_4
        }

        else -> {
          throw UnsupportedOperationException()
        }
      }
      v.setText(textId)
      // Bounds are set to the intrinsic size because setCompoundDrawables draws with the bounds
      // the drawable already has. The !! throws if getDrawableCompat returns null.
      val drawable = CommonUtils.getDrawableCompat(v.context, iconId)!!
      drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
      v.setCompoundDrawables(null, drawable, null, null)
    }
  }

  init {
    view.findViewById<View>(android.R.id.button1).setOnClickListener(this)
    view.findViewById<TextView>(R.id.mood_1).also {
      setMoodLabel(it, 0)
      it.setOnClickListener(this)
    }
    view.findViewById<TextView>(R.id.mood_2).also {
      setMoodLabel(it, 1)
      it.setOnClickListener(this)
    }
    view.findViewById<TextView>(R.id.mood_3).also {
      setMoodLabel(it, 2)
      it.setOnClickListener(this)
    }
    view.findViewById<TextView>(R.id.mood_4).also {
      setMoodLabel(it, 3)
      it.setOnClickListener(this)
    }
  }

  override fun getTrackingEvent() = Impression(
    "my_journal_mood_tracker",
    "YOUR_IMPRESSION_ID",
    "my_journal_mood_tracker",
    "my_journal_mood_tracker",
    trackable.action2,
  )

  /**
   * A tracking id is reported only while TrackingManager.isMissingOrInactive holds for the
   * fragment.
   */
  override fun getTrackingId(): String? {
    return if (TrackingManager.isMissingOrInactive(trackable)) {
      "my_journal_mood_tracker"
    } else {
      null
    }
  }

  /**
   * button1 returns early after starting the tracker. Each mood sets typeArg to its title string,
   * which is not the same as the label shown on the view. The event name is built from that label.
   */
  override fun onClick(v: View) {
    val id = v.id
    val typeArg: String
    when (id) {
      android.R.id.button1 -> {
        val moodName = getTextOrNull(v)
        callback.trackLinkClick(
          "journal_mood_" + TrackingHelper.sanitizeEventName(moodName),
          IntentActions.TRACKER_MANUAL_URI.toString(),
        )

        val builder = TrackerIntentBuilder()
        builder.setScreenType(7)
        callback.fragment.startActivity(builder.buildIntent(v.context))
        return
      }

      R.id.mood_1 -> {
        typeArg = v.context.getString(R.string.tracker_mood_title1)
      }

      R.id.mood_2 -> {
        typeArg = v.context.getString(R.string.tracker_mood_title2)
      }

      R.id.mood_3 -> {
        typeArg = v.context.getString(R.string.tracker_mood_title3)
      }

      R.id.mood_4 -> {
        typeArg = v.context.getString(R.string.tracker_mood_title4)
      }

      else -> {
        throw UnsupportedOperationException()
      }
    }

    val moodLogEventLabel = typeArg
    val moodName = getTextOrNull(v)
    callback.trackLinkClick(
      "journal_mood_" + TrackingHelper.sanitizeEventName(moodName),
      Uri.withAppendedPath(IntentActions.TRACKER_BASE_URI, "custom").toString(),
    )

    val builder = TrackerIntentBuilder()
    // Activity type 10, with the mood title as ACTIVITY_TITLE_ARG and screen-on-demand set. The
    // intent is not started here; it goes to the fragment's handleActivityResult with 4 as the
    // first argument.
    builder.setActivityType(10)
    builder.data.putString(JournalGenericItemFragment.ACTIVITY_TITLE_ARG, moodLogEventLabel)
    builder.setScreenOnDemand(true)
    callback.fragment.handleActivityResult(
      4,
      builder.buildIntent(v.context)
    )
  }
}
