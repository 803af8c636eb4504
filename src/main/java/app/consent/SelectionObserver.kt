package app.consent

/**
 * Told when the consent store has loaded its products.
 */
interface SelectionObserver {
    fun onItemsLoaded(products: Array<Product>)
}
