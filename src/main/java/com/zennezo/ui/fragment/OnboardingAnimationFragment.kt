/*
 * Shows a registration screen with a title, a subtitle and a Lottie animation, and keeps all three
 * across recreation. On first creation the title and subtitle come from the arguments. After
 * recreation they come from saved state, along with the animation progress and the finish-reported
 * flag. onAttach looks up the SessionHost that supplies the tracking form id, and onViewCreated
 * sets the texts, the root click dispatcher and the animator listener that onDestroyView removes.
 */
package com.zennezo.ui.fragment

import app.tracking4.ScreenSourceContext
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.d_2
import com.airbnb.lottie.LottieAnimationView
import com.zennezo.R
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.SessionHost
import app.view.insets.PaddingsInsetsListener
import app.view.insets.addInsetsListener

class OnboardingAnimationFragment : BaseFragment() {

    /**
     * Each key is the class name plus a suffix, and the same keys serve both the arguments and the
     * saved state.
     */
    companion object {
        @JvmField
        val TITLE_KEY = OnboardingAnimationFragment::class.java.name + ".TITLE"
        @JvmField
        val SUBTITLE_KEY = OnboardingAnimationFragment::class.java.name + ".SUBTITLE"
        @JvmField
        val ANIMATION_PROGRESS_KEY = OnboardingAnimationFragment::class.java.name + ".ANIMATION_PROGRESS"
        @JvmField
        val IS_FINISH_REPORTED_KEY = OnboardingAnimationFragment::class.java.name + ".IS_FINISH_REPORTED"
    }

    @JvmField
    var session: SessionHost? = null
    @JvmField
    var animationView: LottieAnimationView? = null
    @JvmField
    var title: String? = null
    @JvmField
    var subtitle: String? = null
    /**
     * Written to and read back from saved state, so a recreated screen keeps the value it had.
     */
    @JvmField
    var isFinishReported: Boolean = false
    /**
     * One instance is added in onViewCreated and removed in onDestroyView, so removal only works
     * while this same object is used for both.
     */
    @JvmField
    val animationListener = d_2(this, 4)

    override fun applyInsets(rootView: View) {
        // The !! makes a layout without R.id.root fail here.
        val root = rootView.findViewById<View>(R.id.root)!!
        val paddingInsets = app.consent2.CommonUtils.getPaddingInsets(root)
        // The root keeps its own padding plus the system bars on every side.
        addInsetsListener(root, PaddingsInsetsListener(paddingInsets, 0))
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        val c = ScreenSourceContext(getParentTrackingInfo())
        c.subSource = "registration"
        c.section = "registration"
        c.formPage = "onboarding_animation"
        c.pageType = "onboarding"
        c.pageId = "onboarding_animation"
        // formId is null while no session has been found, and tag!! throws when the fragment was
        // added without a tag.
        c.formId = session?.getProperty(tag!!)
        return c
    }

    override fun onScreenTracked() {
        getTracker().trackScreenViewPage(this)
    }

    override fun getImageUrl(): String {
        return "registration"
    }

    override fun getLabel(): String {
        return "08a1ef5be4d84d98811209f5d6bf6d82"
    }

    override fun getLink(): String {
        return "onboarding_animation"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        session = CommonUtils.findCallbackHost(this, SessionHost::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_animation, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animationView?.removeAnimatorListener(animationListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without a view, the progress is saved as 0, so the animation restarts from the
        // beginning.
        outState.putFloat(ANIMATION_PROGRESS_KEY, animationView?.progress ?: 0F)
        outState.putString(TITLE_KEY, title)
        outState.putString(SUBTITLE_KEY, subtitle)
        outState.putBoolean(IS_FINISH_REPORTED_KEY, isFinishReported)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // Arguments are read only on first creation. After recreation the saved values replace
        // them, even saved nulls.
        if (savedInstanceState == null && args != null) {
            title = args.getString(TITLE_KEY)
            subtitle = args.getString(SUBTITLE_KEY)
        }

        val animationProgress: Float
        if (savedInstanceState != null) {
            animationProgress = savedInstanceState.getFloat(ANIMATION_PROGRESS_KEY)
            title = savedInstanceState.getString(TITLE_KEY)
            subtitle = savedInstanceState.getString(SUBTITLE_KEY)
            isFinishReported = savedInstanceState.getBoolean(IS_FINISH_REPORTED_KEY)
        } else {
            // A fresh screen plays the animation from its start.
            animationProgress = 0F
        }

        view.findViewById<View>(R.id.root)
            .setOnClickListener(
                ViewClickDispatcher(
                    this,
                    24
                )
            )

        val titleView = view.findViewById<TextView>(R.id.title)
        titleView.text = title
        val subtitleView = view.findViewById<TextView>(R.id.subtitle)
        subtitleView.text = subtitle

        val animationView = view.findViewById<LottieAnimationView>(R.id.animation)
        animationView.setProgress(animationProgress)
        animationView.addAnimatorListener(animationListener)
        // Kept so that onSaveInstanceState and onDestroyView can reach the view after this method
        // returns.
        this.animationView = animationView
    }
}
