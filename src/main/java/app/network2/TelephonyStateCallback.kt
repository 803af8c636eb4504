package app.network2

import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import androidx.annotation.RequiresApi

/**
 * Tells 4G from 5G NSA once (API 31+): the connectivity receiver registers it when the network looks
 * like 4G (5); the display info's override network type decides 10 (5G NSA: LTE advanced pro, NR NSA
 * or NR advanced) or 5, handed to the monitor as its new state.
 */
@RequiresApi(Build.VERSION_CODES.S)
class TelephonyStateCallback(private val monitor: NetworkMonitor) : TelephonyCallback(),
    TelephonyCallback.DisplayInfoListener {

    override fun onDisplayInfoChanged(displayInfo: TelephonyDisplayInfo) {
        val type = displayInfo.overrideNetworkType
        val is5gNsa = type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO
                || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
        NetworkMonitor.updateState(if (is5gNsa) 10 else 5, monitor)
    }
}
