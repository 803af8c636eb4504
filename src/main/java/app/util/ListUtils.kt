package app.util

import androidx.lifecycle.ViewModel

/**
 * The ids of the elements whose impression was already reported for one host (activity or
 * fragment). A ViewModel, so the ids outlive a configuration change and each element is reported
 * once per host.
 */
class ListUtils : ViewModel() {

    private val items = LinkedHashSet<String>()

    /**
     * The live set: add returns false for an id already reported.
     */
    fun getItems(): MutableSet<String> = items
}
