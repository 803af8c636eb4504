package recap

import android.content.SharedPreferences

/**
 * Watches the recap preferences for the loader's banner: when the key the last load depended on
 * changes (the banner was switched off or on), the loader reloads. Other keys are ignored.
 */
class PrefsChangeListener(private val loader: PregnancyRecapBannerLoader) :
    SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        val pending = loader.pendingKey.get()
        if (key != null && key == pending) {
            loader.onContentChanged()
        }
    }
}
