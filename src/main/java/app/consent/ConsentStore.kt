package app.consent

import android.accounts.Account
import android.content.Context
import com.zennezo.utils.ObserverRegistry

/**
 * The consent products of the current account and which of them are consented. One instance per
 * process ([get]); observers ([SelectionObserver]) are told whenever the products change.
 */
class ConsentStore private constructor(context: Context) {

    @JvmField val context: Context = context.applicationContext
    @JvmField val observers = ObserverRegistry(SelectionObserver::class.java)
    @JvmField var products: Array<Product> = emptyArray()
    @JvmField var account: Account? = null
    private val consented = HashSet<Product>()

    /**
     * Switches to another account: its products are unknown until [update] runs, so the list is
     * emptied (and observers told) when the account changes.
     */
    fun setAccount(account: Account?) {
        if (this.account == account) return
        this.account = account
        synchronized(consented) { consented.clear() }
        update(emptyArray(), emptySet())
    }

    /** Replaces the products and the consented subset, then tells the observers. */
    fun update(products: Array<Product>, consentedProducts: Set<Product>) {
        synchronized(consented) {
            consented.clear()
            consented.addAll(consentedProducts)
        }
        this.products = products
        observers.notifyObservers({ observer, data ->
            @Suppress("UNCHECKED_CAST")
            (observer as SelectionObserver).onItemsLoaded(data as Array<Product>)
        }, products)
    }

    fun isConsented(product: Product): Boolean = synchronized(consented) { product in consented }

    /** Tells the observers the current products again. */
    fun refresh() {
        update(products, synchronized(consented) { HashSet(consented) })
    }

    /**
     * Gives back a reference taken by [get]. When the last holder releases, the account and its
     * products are forgotten; observers stay registered.
     */
    fun release() {
        synchronized(Companion) {
            if (refs > 0) refs--
            if (refs > 0) return
        }
        account = null
        products = emptyArray()
        synchronized(consented) { consented.clear() }
    }

    private var refs = 0

    companion object {
        private var instance: ConsentStore? = null

        /** The process-wide store; each call takes a reference that [release] gives back. */
        @JvmStatic
        fun get(context: Context): ConsentStore = synchronized(this) {
            val store = instance ?: ConsentStore(context).also { instance = it }
            store.refs++
            store
        }
    }
}
