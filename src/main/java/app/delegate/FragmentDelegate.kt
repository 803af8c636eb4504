package app.delegate

import android.view.View
import androidx.fragment.app.Fragment
import app.offers.OffersFragment

/**
 * A fragment's click action, chosen by kind: 17 loads the offers screen's offers again (the retry
 * action of its load-error snackbar).
 */
class FragmentDelegate(
    private val fragment: Fragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            17 -> (fragment as OffersFragment).loadOffers(true)
        }
    }
}
