/*
 * Bundles several callback roles in one class. As a navigation state it always builds
 * SyncReportFragment with a fixed tag and menu resources. As an answer recorder it keeps a survey
 * question to one checked choice. As a renderer factory it drops sync targets that are too old. It
 * also writes Boolean values and ignores item selection.
 */
package app.ad.webbridge

import androidx.fragment.app.Fragment
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.breastfeeding.FeedingUtils
import app.breastfeeding.RendererFactory
import app.breastfeeding.Target
import app.feed.model.Message2
import app.feed.ui.ItemCallback
import com.zennezo.ui.fragment.SyncReportFragment
import com.zennezo.ui.survey.AnswerRecorder
import com.zennezo.ui.survey.ChoiceViewHolder
import com.zennezo.ui.survey.QuestionViewHolder
import com.zennezo.ui.survey.SurveyOption
import com.zennezo.utils.CommonUtils
import helpers.IntValueHelper
import navigation.NavigationState
import java.util.ArrayList
import java.util.Calendar

class TrackJsonHelper(@JvmField val kind: Int): NavigationState, AnswerRecorder, G2.a_2<Boolean>, RendererFactory, ItemCallback {

    override fun getVersion(): Int = 1

    override fun getFragmentTag(type: Int): String = "T7.h"

    override fun getMenuRes(type: Int): Int = 2131755011

    override fun resolveMenuRes(): Int = 2131755036

    /**
     * True for categories 0, 5, 6, 8 and 9, while createFragment ignores the type entirely.
     */
    override fun hasMenu(type: Int): Boolean {
        val category = IntValueHelper.ordinal(type)
        return category == 0 || category == 5
                || category == 6 || category == 8 || category == 9
    }

    override fun createFragment(type: Int): Fragment {
        return SyncReportFragment()
    }

    // Instances of kind 0 are all equal to each other
    override fun equals(other: Any?): Boolean = if (kind == 0) {
        this === other || (other != null && TrackJsonHelper::class.java == other::class.java)
    } else super.equals(other)

    /**
     * A fixed string hash keeps kind-0 instances consistent with equals; other kinds use identity.
     */
    override fun hashCode(): Int = if (kind == 0) "T7.h".hashCode() else super.hashCode()

    override fun onItemSelected(post: Message2?) {
    }

    /**
     * The Boolean goes to the writer unchanged.
     */
    override fun u(writer: H2.b_2, customScalarAdapters: G2.c_2, value: Boolean) {
        writer.l(value)
    }

    // Unchecks every choice whose option differs from the checked one
    override fun onQuestionsLoaded(choices: ArrayList<QuestionViewHolder>, checkedChoice: SurveyOption?) {
        // Every entry must be a ChoiceViewHolder or the cast throws. Holders without a question
        // are left alone, and checkedChoice must be non-null once any holder has one.
        for (v in choices) {
            v as ChoiceViewHolder
            if (v.question != null && v.question!!.id != checkedChoice!!.id) {
                v.checkBox.isChecked = false
            }
        }
    }

    /**
     * The child check runs first, so a too-old child empties the result before the record is
     * looked at. A child who has not reported birth passes straight on to the record check.
     */
    override fun create(children: Array<Child>, memoryRecords: Array<MemoryRecord>, attempt: ConceptionAttempt?): Target {
        val target = FeedingUtils.pickSyncSource(children, memoryRecords, attempt)
        val child = target.child
        // The cutoff is one year back, moved to the start of that day, so a birthday exactly at
        // that midnight is not earlier and the target is kept.
        return if (child != null && child.hasReportedBirth && child.birthday < Calendar.getInstance().apply {
                add(Calendar.YEAR, -1)
                CommonUtils.setToStartOfDay(this)
            }.timeInMillis) {
            // Nothing is returned for a child born more than a year ago
            Target(null, null, null)
        } else if (target.healing?.dateCreated?.let { it < Calendar.getInstance().apply {
                add(Calendar.MONTH, -6)
                CommonUtils.setToStartOfDay(this)
            }.timeInMillis } == true) {
            // Nor for a record created more than six months ago
            Target(null, null, null)
        } else {
            target
        }
    }
}
