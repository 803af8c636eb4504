// Stand-in for the consent SDK's SDK-list screen (renamed, not served): a fragment whose view
// binding ([a], null while it has no view) holds the header layout ([Binding.a]) with the allow-all
// switch ([Header.e]). Only the members that app.feed.ui.CheckedChangeListener uses.
package com.lansano.otpublishers.headless.UI.fragment

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

class z_2 : Fragment() {
    @JvmField var a: Binding? = null

    class Binding(@JvmField val a: Header)

    class Header(@JvmField val e: SwitchCompat)
}
