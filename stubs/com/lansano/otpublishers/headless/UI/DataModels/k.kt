// Stand-in for the consent SDK's vendor-list page data (renamed, not served): only the toggle
// colours that the app's switch listener (app.feed.ui.CheckedChangeListener) reads: the track ([f])
// and the thumb when on ([g]) and off ([h]), as colour strings.
package com.lansano.otpublishers.headless.UI.DataModels

class k(
    @JvmField val f: String?,
    @JvmField val g: String?,
    @JvmField val h: String?,
)
