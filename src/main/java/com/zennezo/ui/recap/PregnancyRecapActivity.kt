/*
 * Builds a trimester recap screen. onCreate measures the pregnancy week from the stored lmpTime up
 * to now and maps it to a trimester name. Only at week 13 or 27 does it fill the headline, the
 * description and three reason lines that each carry an icon. Each reason line comes from a
 * template string whose placeholders are filled by createHighlightedText, which styles the
 * inserted text with a font and a color. getTrackingData later reads the trimester chosen in
 * onCreate, so tracking data built before onCreate carries an empty trimester.
 */
package com.zennezo.ui.recap

import helpers.BackClickListener
import helpers.NextClickListener
import helpers.RecapHelper
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import tracking.TrackingData
import com.zennezo.R
import com.zennezo.ui.BaseActivity
import com.zennezo.utils.DateRangePeriod
import com.zennezo.utils.Period
import com.zennezo.utils.ResourceUtils
import com.zennezo.utils.UnknownPeriod
import spans.FontSpan
import periods.PeriodUtils
import u5.a_2

class PregnancyRecapActivity : BaseActivity() {
    var nextButton: TextView? = null
    lateinit var recapHelper: RecapHelper
    /**
     * Set only in the week 13 and week 27 branches; any other week leaves it as the empty string.
     */
    var headline: String = ""
    /**
     * Holds "first", "second" or "third" once onCreate has run, and is empty until then.
     */
    var trimester: String = ""

    override fun getPageName(): String {
        return PAGE_NAME
    }


    override fun getApiKey(): String {
        return API_KEY
    }

    override fun getTrackingName(): String {
        return TRACKING_NAME
    }

    /**
     * Combines fixed source, action and category values with the trimester name computed in
     * onCreate.
     */
    override fun getTrackingData(): TrackingData {
        val data = TrackingData(0)
        data.source = "homescreen"
        data.action = "shareable_recap"
        data.category = "preg"
        data.trimester = this.trimester
        return data
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pregnancy_recap)
        val loaderManager = loader2.LoaderManager.getInstance(this)
        val dueDate = pregnancyData.lmpTime
        val now = System.currentTimeMillis()
        // Long.MIN_VALUE marks a missing lmpTime, and in that case an UnknownPeriod is measured
        // instead of the span from that time to now.
        val period = (if (dueDate != Long.MIN_VALUE)
            DateRangePeriod(dueDate, now)
        else
            UnknownPeriod) as Period
        val weekNum = PeriodUtils.getWeek(period, 7)
        // Week 13 gives "first", week 27 "second" and week 28 "third". The two weeks handled below
        // are therefore the last week of the first and second trimesters under this rule.
        val trimesterName = if (weekNum < 14) "first" else if (weekNum < 28) "second" else "third"
        trimester = trimesterName

        val dateLabel = findViewById<TextView>(R.id.label_message)
        val reason_1 = findViewById<TextView>(R.id.reason_1)
        val reason_2 = findViewById<TextView>(R.id.reason_2)
        val reason_3 = findViewById<TextView>(R.id.reason_3)
        val description = findViewById<TextView>(R.id.label_specialty)

        val createButton: View = findViewById(R.id.action_create_button)
        nextButton = findViewById(R.id.action_back_button)
        // The view stored as nextButton is the one with id action_back_button, and
        // setButtonEnabled later toggles this same view.
        nextButton!!.setOnClickListener(
            NextClickListener(
                2,
                this,
                createButton
            )
        );
        findViewById<TextView>(R.id.action_not_now_button).setOnClickListener(BackClickListener(this, 1))
        when (weekNum) {
            27 -> {
                val share = a_2.I(applicationContext)
                // The flag is written with apply, so it is persisted asynchronously and the screen
                // does not wait on the write.
                share.edit().putBoolean("srp_2t_screen_showed", true).apply()
                headline = getString(R.string.recap_headline_2t)
                dateLabel?.text = getString(R.string.recap_description_2t)
                setIconText(reason_1, R.string.recap_reason_2t_1, R.string.recap_reason_inline_2t_1, R.drawable.ic_baby_beanie)
                setIconText(reason_2, R.string.recap_reason_2t_2, R.string.recap_reason_inline_2t_2, R.drawable.ic_growth_chart)
                setIconText(reason_3, R.string.recap_reason_2t_3, R.string.recap_reason_inline_2t_3, R.drawable.ic_baby)
                description.setText(R.string.recap_description_2)
            }
            13 -> {
                val share = a_2.I(applicationContext)
                val edit = share.edit()
                edit.putBoolean("srp_1t_screen_showed", true)
                edit.apply()
                headline = getString(R.string.recap_headline_1t)
                dateLabel?.text = getString(R.string.recap_description_1t)
                setIconText(reason_1, R.string.recap_reason_1t_1, R.string.recap_reason_inline_1t_1, R.drawable.ic_moon)
                setIconText(reason_2, R.string.recap_reason_1t_2, R.string.recap_reason_inline_1t_2, R.drawable.ic_mood)
                // This first-trimester reason uses a template with two placeholders, so it cannot
                // go through setIconText, which fills only one.
                reason_3?.let {
                    val extendedValue: CharSequence = resources.getText(R.string.recap_reason_1t_3)
                    it.text = TextUtils.expandTemplate(
                        extendedValue, createHighlightedText(R.string.recap_reason_inline_1t_3_1),
                        createHighlightedText(R.string.recap_reason_inline_1t_3_2)
                    )
                    it.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(this, R.drawable.ic_leaf), null, null, null)
                }
                description.setText(R.string.recap_description_1)
            }
            else -> {
                // Do Nothing
            }
        }
        // Created last, after the views and the click listeners are in place.
        recapHelper = RecapHelper(this, loaderManager)
    }


    override fun initPresenter() {
        presenter.attachView(this)
    }

    override fun setButtonEnabled(enabled: Boolean) {
        // The safe call makes this a no-op if it runs before onCreate has bound the view.
        nextButton?.let { it.isEnabled = enabled }
    }

    /**
     * text is a template resource whose ^1 placeholder is replaced by the highlighted string built
     * from node. The icon is set as the left drawable at its intrinsic size, with the other three
     * sides cleared.
     */
    fun setIconText(reason: TextView, text: Int, node: Int, icon: Int) {
        val extendedValue: CharSequence = resources.getText(text)
        val newString = TextUtils.expandTemplate(extendedValue, createHighlightedText(node))
        reason.text = newString
        reason.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(this, icon), null, null, null)
    }

    fun createHighlightedText(res: Int): SpannableString {
        val str = getString(res)
        val spannableString = SpannableString(str)
        // 2131296261 is a font resource
        spannableString.setSpan(FontSpan(this, 2131296261), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val color = D.b_2.getColor(this, 2131101268)

        val spanColor = ForegroundColorSpan(color)
        // Like the font span, the color span covers the whole string with
        // SPAN_INCLUSIVE_EXCLUSIVE. Text inserted at the start would take both styles, and text
        // appended at the end would not.
        spannableString.setSpan(spanColor, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    companion object {
        const val DEFAULT_VALUE = 0
        private const val PAGE_NAME = "recap"
        private const val TRACKING_NAME = "trimester_recap"
        private const val API_KEY = "YOUR_API_KEY"
    }
}
