/*
 * Base for the notification settings screens. It builds f_2 from getChannelIds. On each resume it
 * calls onPermissionStateChanged when the value R0() returns differs from the one in d, which it
 * then stores. permissionsView shows that state when the layout has an alert_group view, and the
 * view's state is saved and restored through the instance state. Between onStart and onStop the
 * fragment is registered with the FragmentListenerHost found in onAttach.
 */
package app.alarm.settings

import android.content.Context
import android.os.Bundle
import android.view.View
import callbacks.FragmentListenerHost
import app.helpers.getParcelableCompat
import app.ui.list.StateViewHolder
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.R
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.FeedState

open class BaseNotificationPreferencesFragment : BaseCallbackFragment() {
    /**
     * Set in onAttach, which the lifecycle runs before onStart and onStop use it.
     */
    internal lateinit var topResumedActivityChangedProvider: FragmentListenerHost

    var oneTrustManager: f_2? = null
    private var permissionsView: StateViewHolder? = null

    override fun getDescription(): String = "Settings"

    /**
     * Passed to f_2 in onCreate; subclasses may narrow the list, as AbstractAlarmFragment does.
     */
    protected open fun getChannelIds() = arrayOf("ch_0", "ch_1")

    open fun onPermissionStateChanged(state: FeedState?) {
        permissionsView?.setState(state)
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        topResumedActivityChangedProvider =
            CommonUtils.requireCallbackHost(this, FragmentListenerHost::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        oneTrustManager = f_2(requireContext(), getChannelIds())
    }

    override fun onResume() {
        super.onResume()

        oneTrustManager?.also { manager ->
            val current = manager.R0()
            // Only a change is passed on, so a resume with the same value leaves the view alone.
            if ((manager.d as FeedState?) != current) {
                manager.d = current
                onPermissionStateChanged(current)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(
            "NotificationPreferencesBaseFragment.NOTIFICATIONS_PERMISSIONS_STATE",
            permissionsView?.state
        )
    }

    final override fun onStart() {
        super.onStart()

        topResumedActivityChangedProvider.addFragmentListener(this)
    }

    final override fun onStop() {
        super.onStop()

        topResumedActivityChangedProvider.removeFragmentListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup permissions view
        view.findViewById<View>(R.id.alert_group)?.let {
            // Restore state
            val state = savedInstanceState?.getParcelableCompat(
                "NotificationPreferencesBaseFragment.NOTIFICATIONS_PERMISSIONS_STATE",
                FeedState::class.java
            )
            val v = StateViewHolder(it, state)
            v.setState(oneTrustManager?.d as FeedState?)
            permissionsView = v
        }
    }
}
