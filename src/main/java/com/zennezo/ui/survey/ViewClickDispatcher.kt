/*
 * Routes each click to one of eleven handlers chosen by type, casting target to the matching
 * holder, screen or controller. Types 11 and 9 build a ButtonItem from the bound button's id and
 * consent types plus the clicked Button's text, type 10 uses its ready item, and each stores it as
 * the submit button before forwarding the click. Other types toggle views, close or finish an
 * activity, open notification screens, forward a link or pass survey answers to the host.
 */
package com.zennezo.ui.survey

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.dispatch6.InAppMessageBinder
import com.zennezo.consent.inappconsent.InAppConsentActivity
import com.zennezo.notification.ui.JournalNotificationPreferencesActivity
import com.zennezo.notification.ui.NotificationPreferencesActivity
import com.zennezo.recap.PregnancyRecap2Activity
import app.consent4.ButtonItem
import app.consent4.ConsentViewState
import app.consent.ConsentSubmitButton
import app.offer.holder.CheckBoxFieldHolder
import app.offer.holder.OfferCardViewHolder
import app.ovulation.ActivityViewHolder
import app.registry.ItemViewHolder
import app.alarm.settings.CommunityNotificationsFragment
import app.alarm.settings.NotificationPreferencesFragment
import app.alarm.settings.SettingsFragment
import app.support.LazyConsentCueHolder

/**
 * One listener class serves many screens. `type` fixes how `target` is cast, and a mismatched pair
 * throws ClassCastException on click. (Type 2's player error-view retry was created only by the
 * player SDK's view setup, which nothing creates; AccountCreationCallbacks still creates type 2 for
 * its error snackbar, a role not written yet.)
 */
class ViewClickDispatcher(val target: Any, val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            // Nothing happens until a button is bound; the submit button is stored first, so it is
            // already set by the time the click listener runs.
            11 -> {
                val helper = (target as ConsentSubmitButton)
                val button = helper.button
                when (button) {
                    null -> {}
                    else -> {
                        // The label comes from the tapped view, which must be a Button, not from
                        // the bound item.
                        val text = (view as Button).text
                        val id = button.id
                        val consentTypes = button.consentTypes
                        val item = ButtonItem(id, text, consentTypes)
                        helper.state.submitButton = item
                        helper.clickListener?.onClick(view)
                    }
                }
            }
            4 -> {
                // A holder without an offer ignores taps.
                val holder = (target as OfferCardViewHolder)
                val offer = holder.offer
                when (offer) {
                    null -> {}
                    else -> {
                        val expandView = holder.expandView
                        // This is a toggle. An activated view collapses, with details GONE.
                        // Otherwise the view expands, with details VISIBLE. The new state is
                        // recorded under the offer id in adapterState.
                        val isActivated = expandView.isActivated
                        val expanded = !isActivated
                        val id = offer.id
                        val adapterState = holder.adapterState
                        adapterState.entries.put(id, expanded)
                        expandView.setActivated(expanded)
                        holder.detailsView.setVisibility(if (isActivated) View.GONE else View.VISIBLE)
                    }
                }
            }
            9 -> {
                // Same as type 11, except state and clickListener are cast here, so a binder
                // holding other types throws instead of skipping.
                val binder = (target as InAppMessageBinder)
                val button = binder.button
                when (button) {
                    null -> {}
                    else -> {
                        val text = (view as Button).text
                        val id = button.id
                        val consentTypes = button.consentTypes
                        val primaryButton = ButtonItem(id, text, consentTypes)
                        (binder.state as ConsentViewState).submitButton = primaryButton
                        (binder.clickListener as View.OnClickListener).onClick(view)
                    }
                }
            }
            5 -> {
                (target as PregnancyRecap2Activity).closeActivity()
            }
            1 -> {
                val settingsFragment = (target as SettingsFragment)
                // Ids not listed here are ignored.
                when (view.getId()) {
                    2131429067 -> {
                        // The host activity must be NotificationPreferencesActivity, and the new
                        // fragment replaces whatever is in container 2131427909.
                        val host = settingsFragment.requireActivity()
                        val fm = (host as NotificationPreferencesActivity).supportFragmentManager
                        val tag = NotificationPreferencesActivity.TYPE_ONE_FRAGMENT_TAG
                        // The tag check keeps repeated taps from stacking a second copy on the
                        // back stack.
                        if (fm.findFragmentByTag(tag) == null) {
                            val transaction = fm.beginTransaction()
                            transaction.replace(2131427909, NotificationPreferencesFragment(), tag)
                            transaction.addToBackStack(tag)
                            transaction.commit()
                        }
                    }
                    2131427835 -> {
                        val host = settingsFragment.requireActivity()
                        val fm = (host as NotificationPreferencesActivity).supportFragmentManager
                        val tag = NotificationPreferencesActivity.TYPE_TWO_FRAGMENT_TAG
                        if (fm.findFragmentByTag(tag) == null) {
                            val transaction = fm.beginTransaction()
                            transaction.replace(2131427909, CommunityNotificationsFragment(), tag)
                            transaction.addToBackStack(tag)
                            transaction.commit()
                        }
                    }
                    2131428502 -> {
                        val context = view.context
                        val notificationPreferencesActivity = JournalNotificationPreferencesActivity::class.java
                        val intent = Intent(context, notificationPreferencesActivity)
                        // Opens the journal preferences screen with TYPE_EXTRA set to 0, started
                        // from the fragment rather than from the view's context.
                        val extras = Bundle(1)
                        extras.putInt(JournalNotificationPreferencesActivity.TYPE_EXTRA, 0)
                        intent.putExtras(extras)
                        settingsFragment.startActivity(intent)
                    }
                }
            }
            7 -> {
                val viewHolder = (target as ActivityViewHolder)
                // The holder's click lambda receives the view and the holder's iconRes.
                val item = viewHolder.onTrackerActivityClick
                val activityGroup = viewHolder.iconRes
                item.invoke(view, activityGroup)
            }
            6 -> {
                val itemViewHolder = (target as ItemViewHolder)
                val item = itemViewHolder.item
                // A holder with no item ignores the tap; otherwise its link URL and title go to
                // the callback.
                when (item) {
                    null -> {}
                    else -> {
                        val linkerView = view
                        val link = item.linkUrl
                        val title = item.title
                        itemViewHolder.callback.onLinkClick(linkerView, link, title)
                    }
                }
            }
            // The target must be a BaseQuestionController whose question is a SurveyQuestion and
            // whose host is a SurveyHost.
            0 -> {
                val survey = (target as BaseQuestionController)
                var answers = survey.answers
                // When no answers exist, new ones are created for the question and applied;
                // existing answers are applied only if not yet applied. The host is told about the
                // answers in every case, including a tap that changes nothing.
                if (answers == null) {
                    val questionId = (survey.question as SurveyQuestion).questionId
                    answers = SurveyAnswers(questionId)
                    survey.applyAnswers(answers)
                } else if (!survey.isApplied()) {
                    survey.applyAnswers(answers)
                }
                val host = (survey.host as SurveyHost)
                val q = survey.question as SurveyQuestion
                host.onRollupChanged(q, answers)
            }
            10 -> {
                val holder = (target as LazyConsentCueHolder)
                // The stored item is used directly, with no label taken from the view, and the
                // config object then handles the click.
                val item = holder.items as ButtonItem?
                when (item) {
                    null -> {}
                    else -> {
                        (holder.listener as ConsentViewState).submitButton = item
                        (holder.config as View.OnClickListener).onClick(view)
                    }
                }
            }
            8 -> {
                val controller = (target as InAppConsentActivity)
                // The button checks gate only the analytics event; validation below runs whenever
                // the inner controller exists.
                val firstButton = controller.primaryButton
                val secondButton = controller.secondaryButton
                when (firstButton) {
                    null -> {}
                    else -> {
                        when (secondButton) {
                            null -> {}
                            else -> {
                                // An event is tracked only when both buttons exist and are VISIBLE.
                                // The button id picks "accept all" versus "proceed with
                                // selected".
                                when ((firstButton.visibility == View.VISIBLE)) {
                                    false -> {}
                                    else -> {
                                        when ((secondButton.visibility == View.VISIBLE)) {
                                            true -> {
                                                val trackingManager = controller.tracker
                                                // Id 2131429132 records accept all, and every other
                                                // button records proceed with selected, both with
                                                // source Separate_consent and the screen
                                                // description.
                                                when ((view.getId() == 2131429132)) {
                                                    true -> {
                                                        val source = "Separate_consent"
                                                        val value = trackingManager.buildScreenParams(controller.getDescription(), source)
                                                        trackingManager.dispatchEvent(null, "Consent_accept_all", value)
                                                    }
                                                    else -> {
                                                        val source = "Separate_consent"
                                                        val value = trackingManager.buildScreenParams(controller.getDescription(), source)
                                                        trackingManager.dispatchEvent(null, "Consent_proceed_with_selected", value)
                                                    }
                                                }
                                            }
                                            else -> {}
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Without an inner controller the handler stops after tracking, before validation.
                val controller2 = controller.controller ?: return
                when (controller2) {
                    null -> {
                        return
                    }
                }
                val validator = controller2.validator
                validator.refreshAll()
                val isValid = validator.validateViews(true)
                val state = controller2.savedState
                // The validation result decides only whether the activity finishes with a result;
                // the reconsent tracking below runs either way.
                when (isValid) {
                    true -> {
                        val resultIntent = Intent()
                        val extraConfig = (controller.config)
                        resultIntent.putExtra("InAppConsentActivity.CONFIG", (extraConfig))
                        val extraControllerState = (state)
                        resultIntent.putExtra("InAppConsentActivity.CONTROLLER_STATE", (extraControllerState))
                        // -1 is Activity.RESULT_OK; the config and the controller state go back in
                        // the result Intent.
                        val resultCode = -1
                        controller.setResult(resultCode, resultIntent)
                        // finish does not end this method, so the consent list and tracking below
                        // still run after it.
                        controller.finish()
                    }
                    else -> {}
                }
                // Gathers consentTypesChecked from each checkbox that the saved state reports as
                // checked, given its id and isChecked; a missing config or checkbox list leaves it
                // empty.
                val consents = ArrayList<String>()
                val content = controller2.config
                when (content) {
                    null -> {}
                    else -> {
                        val checkboxItems = content.checkboxes
                        when (checkboxItems) {
                            null -> {}
                            else -> {
                                for (checkboxItem in checkboxItems) {
                                    when (state.getChecked(checkboxItem.id, checkboxItem.isChecked)) {
                                        true -> {
                                            val consentType = checkboxItem.consentTypesChecked
                                            consents.addAll(consentType)
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }
                }
                val clickButton = view as Button
                // The button with id 2131429132 is tracked by its label alone. Any other button is
                // tracked by its label joined with the checked consents: label Continue with
                // consents a and b gives Continue_a_b, and with no consents gives just Continue.
                when ((clickButton.getId() == 2131429132)) {
                    true -> {
                        controller.tracker.trackReconsentButtonClick(controller, clickButton.text.toString())
                    }
                    else -> {
                        val text = clickButton.text
                        val entityTitle: CharSequence = when (consents.isNotEmpty()) {
                            true -> {
                                val str = "_"
                                clickButton.text.toString() + str
                            }
                            else -> text
                        }
                        val confirmationName = consents.joinToString("_")
                        val action = entityTitle.toString() + confirmationName
                        controller.tracker.trackReconsentButtonClick(controller, action)
                    }
                }
            }
            3 -> {
                (this.target as CheckBoxFieldHolder).checkBox.toggle()
            }
            // The consent-screen rebind of the default branch (consentform.ConsentScreen) exists
            // nowhere and no project file creates it: any other type is an error.
            else -> throw IllegalArgumentException("Unknown type: $type")
        }
    }
}
