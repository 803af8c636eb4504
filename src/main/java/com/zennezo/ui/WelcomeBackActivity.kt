/*
 * Welcome-back screen with two buttons; each closes the screen and opens MainActivity on a
 * different page. The second button is visible only for a signed-in account in pregnancy mode with
 * a due date set, and only when the timeline's currentWeek divided by 7 is above 42. Every
 * creation also shows a VariantPrompt.
 */
package com.zennezo.ui

import B1.a_2
import app.account.AccountUtil
import app.account.UserState
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.zennezo.R
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyTimeline
import app.feeding.tooltip.LazyServiceFactory
import app.tasks.VariantPrompt

open class WelcomeBackActivity : BaseMenuActivity(), View.OnClickListener {

    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_back)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The !! makes the screen throw if setting the toolbar left no action bar.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        val exploreButton = findViewById<View>(R.id.explore_content_btn)
        exploreButton.setOnClickListener(this)
        val teenagerBtn = findViewById<View>(R.id.teenager_btn)
        teenagerBtn.setOnClickListener(this)

        val profile = AccountUtil.getProfile(this)
        // Shown only when more than 42 weeks have passed since the due date
        val visibility = if (profile.hasAccount() && profile.getMode() == UserState.PREGNANCY) {
            val dueDate = profile.getDueDate()
            // Long.MIN_VALUE is treated as "no due date", and the button stays hidden.
            if (dueDate != Long.MIN_VALUE) {
                val currentTimeMillis = System.currentTimeMillis()
                val span = if (dueDate != Long.MIN_VALUE) {
                    PregnancyTimeline(dueDate, currentTimeMillis)
                } else {
                    PhotoTransform.TYPE_ONE
                }
                // Example: a currentWeek of 301 gives 301 / 7 = 43, which is above 42, so the
                // button shows; 294 gives 42, so it stays hidden.
                if (span.currentWeek / 7 > 42) View.VISIBLE else View.GONE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
        teenagerBtn.visibility = visibility
        val api = a_2.x(applicationContext)
        // Runs on every onCreate, including recreation, so the prompt can be shown again after a
        // rotation.
        VariantPrompt(api, LazyServiceFactory(applicationContext, 9)).show()
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
        val viewId = view.id
        if (viewId == R.id.explore_content_btn) {
            // finish is called before startOnPage; explore opens page 7 and the other button opens
            // page 1.
            finish()
            MainActivity.startOnPage(
                this,
                7
            )
        } else if (viewId == R.id.teenager_btn) {
            finish()
            MainActivity.startOnPage(
                this,
                1
            )
        }
    }
}
