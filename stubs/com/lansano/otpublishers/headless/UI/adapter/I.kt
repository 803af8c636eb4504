// Stand-in for one of the consent SDK's vendor-list adapters (renamed, not served): the toggle
// callback ([e]: the vendor's id and the new state) and [m], which the SDK calls after a vendor's
// toggle to bring its own list up to date. This stand-in holds no list, so [m] has nothing to
// redraw. Only the members that app.feed.ui.CheckedChangeListener uses.
package com.lansano.otpublishers.headless.UI.adapter

class I(@JvmField val e: (String, Boolean) -> Unit) {
    fun m(isChecked: Boolean) {
    }
}
