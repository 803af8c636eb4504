package recap

/**
 * A recap page holder, giving the card content it shows.
 */
interface Bindable {
    fun getAdContent(): AdContent
}
