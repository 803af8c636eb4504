// Stand-in for the consent SDK's vendor-list screen (renamed, not served): a fragment whose view
// binding ([u1]) holds the header layout ([Binding.a]) with the allow-all switch ([Header.b]). Only
// the members that app.feed.ui.CheckedChangeListener uses.
package com.lansano.otpublishers.headless.UI.fragment

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

class I : Fragment() {
    @JvmField var binding: Binding? = null

    /** The view binding; throws NullPointerException while the screen has no view. */
    fun u1(): Binding = binding!!

    class Binding(@JvmField val a: Header)

    class Header(@JvmField val b: SwitchCompat)
}
