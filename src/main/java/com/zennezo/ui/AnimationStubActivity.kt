/*
 * Shows a full-screen Lottie animation for one AnimationStubType, read from an intent extra, with
 * a description line beside it. onCreate sets the layout orientation from a boolean resource and
 * sizes the animation view for the type and orientation. It also restores the saved progress,
 * which onSaveInstanceState stores again. When the animation ends, the listener either opens the
 * screen passed in the "intent" extra for request 1, whose result onResultReceived relays before
 * closing, or simply finishes. Back presses do nothing, and the tracking methods report
 * registration values for SPLASH and home-screen values for every other type.
 */
package com.zennezo.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.IntentCompat
import app.account.AccountUtil
import app.tracking4.ScreenSourceContext
import com.airbnb.lottie.LottieAnimationView
import com.qualalia.view.R

class AnimationStubActivity : TrackingBaseActivity() {

    /**
     * Stays SPLASH until onCreate parses the extra, so any tracking method called before that
     * reports SPLASH values.
     */
    private var type: AnimationStubType = AnimationStubType.SPLASH
    /**
     * Kept only so onSaveInstanceState can read the progress; it is null until onCreate has
     * finished setting it up.
     */
    private var animationView: LottieAnimationView? = null

    /**
     * When the animation ends, the screen it was started for (the "intent" extra) opens for
     * result 1; without one (a feed's loading animation over MainActivity), this screen just closes.
     */
    private val animatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            val next = IntentCompat.getParcelableExtra(intent, "intent", Intent::class.java)
            if (next != null) {
                dispatchActivityResult(1, next)
            } else {
                finish()
            }
        }
    }

    /**
     * SPLASH reports the registration flow; all other types share the loading-feed page and differ
     * only in section.
     */
    override fun defaultScreenInfo(): ScreenSourceContext =
        if (type == AnimationStubType.SPLASH) {
            ScreenSourceContext(0).also {
                it.subSource = "initial_registration"
                it.section = "initial_registration"
                it.pageType = "reg_flow"
            }
        } else {
            ScreenSourceContext(0).also {
                it.subSource = "homescreen"
                it.section = when (type) {
                    AnimationStubType.PREGNANCY -> "preg"
                    AnimationStubType.PARENTING -> "baby"
                    AnimationStubType.HEALING -> "healing"
                    AnimationStubType.TTC -> "ttc"
                    else -> null
                }
                it.pageType = "loading_feed_animation"
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(2131623978)

        val onBackPressedDispatcher = onBackPressedDispatcher
        // An enabled callback with an empty body consumes every back press, so the user cannot
        // leave before the animation ends.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            }
        })

        val intent = intent

        val typeString = intent.getStringExtra(TYPE_EXTRA)
        // A null or empty extra gives SPLASH, and an unknown name makes valueOf throw, which
        // runCatching also turns into SPLASH; e.g. "TTC" gives TTC, while "ttc" gives SPLASH
        // because valueOf is case-sensitive.
        type = runCatching {
            if (typeString.isNullOrEmpty()) AnimationStubType.SPLASH
            else AnimationStubType.valueOf(typeString!!)
        }.getOrDefault(AnimationStubType.SPLASH)

        val name = intent.getStringExtra(NAME_EXTRA)

        val description: TextView = findViewById(R.id.loading_description)
        description.text = generateDescriptionText(name)

        val scrollView: LinearLayoutCompat = findViewById(R.id.scroll_view)
        val isVertical = resources.getBoolean(2131034114)
        scrollView.orientation = if (isVertical) {
            LinearLayoutCompat.VERTICAL
        } else {
            LinearLayoutCompat.HORIZONTAL
        }

        val animationView: LottieAnimationView = findViewById(R.id.animation_view)

        // Four dimensions cover SPLASH or not, vertical or not; the value becomes the height when
        // vertical, with the width filling the parent, and the width otherwise, with the height
        // filling the parent.
        val animationDimension = resources.getDimensionPixelSize(
            if (type == AnimationStubType.SPLASH) {
                if (isVertical) 2131166982 else 2131166981
            } else {
                if (isVertical) 2131166984 else 2131166983
            }
        )
        animationView.layoutParams = if (isVertical) {
            LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, animationDimension)
        } else {
            LinearLayoutCompat.LayoutParams(animationDimension, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        animationView.imageAssetsFolder = type.imagesAssetsFolder

        // Saved progress resumes the animation after recreation; a fresh start uses 0.
        animationView.progress = savedInstanceState?.getFloat(ANIMATION_PROGRESS_EXTRA) ?: 0f
        animationView.setAnimation(type.jsonRawId)
        animationView.addAnimatorListener(animatorListener)
        this.animationView = animationView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves 0 when the view has not been set up yet.
        outState.putFloat(ANIMATION_PROGRESS_EXTRA, animationView?.progress ?: 0f)
    }

    /**
     * Only request 1, the one the animation listener uses, is handled: RESULT_OK with data is
     * passed back to this screen's caller, and anything else closes without setting a result.
     */
    override fun onResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                finish()
            }
        }
    }

    /**
     * This getter, getLabel and getLink split only on SPLASH versus any other type, matching the
     * split in defaultScreenInfo.
     */
    override fun getSubtitle(): String = if (type == AnimationStubType.SPLASH) {
            "9b6f5a5a30e040958cf01110677241bb"
        } else {
            "99c2823dadfb468182d4d6ad4d5c4cff"
        }

    override fun getLabel(): String = if (type == AnimationStubType.SPLASH) {
            "registration"
        } else {
            "homescreen"
        }

    override fun getLink(): String = if (type == AnimationStubType.SPLASH) {
            "initial_splash_screen"
        } else {
            "loading_feed_animation"
        }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * The when has no else branch, so it must name every AnimationStubType and any new constant
     * needs a branch here; SPLASH uses a fixed string, PREGNANCY, HEALING and TTC use their
     * template unformatted, and PARENTING fills its template with a nickname.
     */
    private fun generateDescriptionText(name: String?): CharSequence {
        return when (type) {
            AnimationStubType.SPLASH -> getString(2132017226)
            AnimationStubType.PREGNANCY -> getString(type.phraseTemplateResId)
            AnimationStubType.HEALING, AnimationStubType.TTC -> getString(type.phraseTemplateResId)
            AnimationStubType.PARENTING -> {
                // An explicit name wins; a null or empty one falls back to the child name from the
                // account profile.
                val nickname = if (name.isNullOrEmpty()) {
                    AccountUtil.getProfile(this).getChildName()
                } else {
                    name
                }
                // Default nicknames are replaced with the type's generic name
                getString(
                    type.phraseTemplateResId,
                    if (nickname.equals("Baby-To-Be", true) || nickname.equals("Baby", true)) {
                        getString(type.defaultNameResId)
                    } else {
                        nickname
                    }
                )
            }
        }
    }

    companion object {

        /**
         * TYPE_EXTRA and NAME_EXTRA are read from the launching intent, while
         * ANIMATION_PROGRESS_EXTRA is used only in the saved-state bundle.
         */
        @JvmField
        val TYPE_EXTRA = "com.zennezo.ui.AnimationStubActivity.TYPE"

        @JvmField
        val NAME_EXTRA = "com.zennezo.ui.AnimationStubActivity.NAME"

        @JvmField
        val ANIMATION_PROGRESS_EXTRA =
            "com.zennezo.ui.AnimationStubActivity.ANIMATION_PROGRESS"

        /**
         * The type travels as its enum name and onCreate reads it back with valueOf. A null name
         * makes PARENTING fall back to the profile nickname.
         */
        @JvmStatic
        fun launch(context: BaseMenuActivity, name: String?, type: AnimationStubType) {
            val intent = Intent(context, AnimationStubActivity::class.java)
            intent.putExtra(TYPE_EXTRA, type.name)
            intent.putExtra(NAME_EXTRA, name)
            context.startActivity(intent)
        }
    }
}
