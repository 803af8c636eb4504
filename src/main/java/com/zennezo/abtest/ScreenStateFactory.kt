package com.zennezo.abtest

/**
 * The state a screen takes when its remote setting is missing or unreadable: kind 0 is the offers
 * screen (RemoteConfigReader.DEFAULT_OFFERS_STATE), any other kind a registration step (baby size,
 * skin tone picker), which then stays off.
 */
class ScreenStateFactory(private val kind: Int) : () -> EnabledState {

    override fun invoke(): EnabledState = when (kind) {
        0 -> RemoteConfigReader.DEFAULT_OFFERS_STATE
        else -> EnabledState(base = false, pregnancy = null, parenting = null, ttc = null)
    }
}
