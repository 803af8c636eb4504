// Stand-in for the consent SDK's SDK-list row (renamed, not served): its row views ([a], whose [Row.b]
// is the consent switch), the list's data ([b], for the toggle colours) and the toggle callback ([g]:
// the SDK's id and the new state). Only the members that app.feed.ui.CheckedChangeListener uses.
package com.lansano.otpublishers.headless.UI.adapter

import androidx.appcompat.widget.SwitchCompat
import com.lansano.otpublishers.headless.UI.DataModels.SDKListData

class o_2(
    @JvmField val a: Row,
    @JvmField val b: SDKListData,
    @JvmField val g: (String, Boolean) -> Unit,
) {
    class Row(@JvmField val b: SwitchCompat)
}
