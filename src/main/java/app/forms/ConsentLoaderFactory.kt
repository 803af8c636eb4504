package app.forms

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.bridge.status.ResultStatus
import app.community.ZipToStateCommand
import com.zennezo.commons.utils.AsyncLoader
import com.zennezo.utils.LoaderResponse
import com.zennezo.utils.UIUtils

/**
 * Runs the ZIP-to-state lookup (ZipToStateCommand) for an [AddressFormController] on the
 * screen's loader manager under [loaderId], and hands the states back to the controller.
 * [submitted] is set by the screen's submit: a lookup that finishes afterwards resubmits the form.
 * (The name is the callers'; the class has nothing to do with consent.)
 */
class ConsentLoaderFactory(
    private val controller: AddressFormController,
    context: Context,
    private val loaderManager: LoaderManager,
    private val loaderId: Int,
) : LoaderManager.LoaderCallbacks<LoaderResponse<Array<String>>> {

    private val appContext: Context = context.applicationContext

    /** True once the user has submitted the form; cleared when a lookup result is delivered. */
    @JvmField
    var submitted: Boolean = false

    /** The ZIP code whose lookup is running, or null when none is. */
    var pendingZip: String? = null
        private set

    val isLoading: Boolean
        get() = pendingZip != null

    /** Starts (or restarts, for another ZIP) the lookup for [zipCode]. */
    fun load(zipCode: String) {
        if (zipCode == pendingZip) return
        pendingZip = zipCode
        val args = Bundle(1)
        args.putString(ARG_ZIP, zipCode)
        controller.onLoadingChanged(true)
        loaderManager.restartLoader(loaderId, args, this)
    }

    /** Reattaches to a lookup still running after recreation. */
    fun reconnect(zipCode: String?) {
        if (zipCode != null && loaderManager.getLoader<Any>(loaderId) != null) {
            pendingZip = zipCode
            controller.onLoadingChanged(true)
            val args = Bundle(1)
            args.putString(ARG_ZIP, zipCode)
            loaderManager.initLoader(loaderId, args, this)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResponse<Array<String>>> =
        ZipStatesLoader(appContext, args?.getString(ARG_ZIP).orEmpty())

    override fun onLoadFinished(
        loader: Loader<LoaderResponse<Array<String>>>,
        data: LoaderResponse<Array<String>>?,
    ) {
        val zip = (loader as ZipStatesLoader).zipCode
        pendingZip = null
        // Destroyed so a recreated screen does not get the same result again.
        loaderManager.destroyLoader(loaderId)
        controller.onLoadingChanged(false)
        val states = data?.data
        if (states != null) {
            controller.onStatesLoaded(zip, states, submitted)
        } else {
            controller.onLookupFailed(data?.message)
        }
        submitted = false
    }

    override fun onLoaderReset(loader: Loader<LoaderResponse<Array<String>>>) {}

    /** Executes ZipToStateCommand off the main thread; data = the state codes, or null on failure. */
    class ZipStatesLoader(context: Context, val zipCode: String) :
        AsyncLoader<LoaderResponse<Array<String>>>(context) {
        override fun loadInBackground(): LoaderResponse<Array<String>> {
            return try {
                val result = ZipToStateCommand(zipCode).execute(context, null)
                val states = result.getStringArray(STATES_KEY)
                if (ResultStatus.fromBundle(result) == ResultStatus.SUCCESS && states != null) {
                    LoaderResponse(states)
                } else {
                    LoaderResponse(0, UIUtils.getErrorMessage(context, result).toString(), null)
                }
            } catch (e: Exception) {
                LoaderResponse(0, null, e)
            }
        }
    }

    companion object {
        private const val ARG_ZIP = "ConsentLoaderFactory.ZIP"
        /** ZipToStateCommand.sendStates' key. */
        const val STATES_KEY = "ZipToStateCommand.STATES"
    }
}
