package app.consent

import android.accounts.Account
import android.content.Context
import com.zennezo.utils.ObserverRegistry
import com.zennezo.utils.completeprofilesteps.CompleteProfileStepsManager
import com.zennezo.utils.completeprofilesteps.Step

/**
 * The profile-completion steps of the current account (the products: one per step, its kind the step's type) and
 * which of them are done (consented). The steps and their states come from [CompleteProfileStepsManager], which works
 * them out from the account. One instance per process ([get]); observers ([SelectionObserver]) are told whenever the
 * products change.
 */
class ConsentStore private constructor(context: Context) {

    @JvmField val context: Context = context.applicationContext
    @JvmField val observers = ObserverRegistry(SelectionObserver::class.java)
    @JvmField var products: Array<Product> = emptyArray()
    @JvmField var account: Account? = null
    private val consented = HashSet<Product>()

    private val steps = CompleteProfileStepsManager.getInstance(this.context).also {
        it.addOnChangeListener(::onStepsChanged)
    }

    /**
     * Switches to another account: its products are unknown until the steps manager has worked them out, so the
     * list is emptied (and observers told) when the account changes.
     */
    fun setAccount(account: Account?) {
        if (this.account == account) return
        this.account = account
        synchronized(consented) { consented.clear() }
        update(emptyArray(), emptySet())
        if (account != null) {
            // The steps it already has for this account: the manager tells them again only when they change.
            val known = steps.account == account
            steps.setAccount(account)
            if (known) onStepsChanged(steps.steps)
        }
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

    /** Tells the observers the current products again, and has the steps worked out again from the account. */
    fun refresh() {
        update(products, synchronized(consented) { HashSet(consented) })
        if (account != null) {
            steps.notifyAccountDataChanged()
        }
    }

    /** The steps manager's new steps, those still to do first: each a product, the done ones consented. */
    private fun onStepsChanged(remaining: Array<Step>) {
        val all = remaining.map { Product(it.type.toString(), it.type) }
        update(all.toTypedArray(), remaining.indices.filter { steps.isComplete(remaining[it]) }.map { all[it] }.toSet())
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
