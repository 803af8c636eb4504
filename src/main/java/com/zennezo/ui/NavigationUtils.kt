package com.zennezo.ui

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import androidx.loader.app.LoaderManager
import androidx.loader.app.LoaderManagerImpl
import com.zennezo.abtest.ValueFactory
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils

object NavigationUtils {

    @JvmField
    val support = NavigationSupport()

    @JvmStatic
    fun restartLoader(
        loaderManager: LoaderManagerImpl, loaderId: Int, callbacks: LoaderManager.LoaderCallbacks<Any>
    ): Boolean {
        return restartLoaderDefault(
            loaderManager,
            loaderId,
            callbacks
        )
    }

    @JvmStatic
    fun restartLoaderDefault(
        loaderManager: LoaderManagerImpl,
        loaderId: Int,
        callbacks: LoaderManager.LoaderCallbacks<Any>
    ): Boolean {
        return restartLoaderWithAction(
            loaderManager,
            loaderId,
            callbacks,
            ValueFactory(4)
        )
    }

    /**
     * Only reconnects to a loader that already exists. When no loader has this id, the action is
     * not run and false is returned. For an existing id, initLoader reuses the loader with the new
     * callbacks and ignores the args.
     */
    @JvmStatic
    fun restartLoaderWithAction(
        loaderManager: LoaderManager, loaderId: Int, callbacks: LoaderManager.LoaderCallbacks<Any>, onBeforeReconnectAction: () -> Unit
    ): Boolean {
        return if (loaderManager.getLoader<Any>(loaderId) != null) {
            onBeforeReconnectAction()
            loaderManager.initLoader(loaderId, Bundle.EMPTY, callbacks)
            true
        } else {
            false
        }
    }

    @JvmStatic
    fun destroyLoader(loaderManager: LoaderManager, loaderId: Int) {
        val loader = loaderManager.getLoader<Any>(loaderId)
        // No-op when the loader is missing or already reset.
        if (loader != null && !loader.isReset()) {
            // The cast requires a LoaderManagerImpl; any other implementation throws
            // ClassCastException.
            val loaderViewModel = (loaderManager as LoaderManagerImpl).mLoaderViewModel
            // Throws when called while a loader is being created or off the main thread.
            if (loaderViewModel.mCreatingLoader) {
                throw IllegalStateException("Called while creating a loader")
            } else if (Looper.getMainLooper() != Looper.myLooper()) {
                throw IllegalStateException("destroyLoader must be called on the main thread")
            } else {
                val loaderMap = loaderViewModel.mLoaders
                val loaderInfo = loaderMap.get(loaderId)
                if (loaderInfo != null) {
                    loaderInfo.destroy(true)
                    loaderMap.remove(loaderId)
                }
            }
        }
    }

    @JvmStatic
    fun getDeepLinkType(uri: Uri?): Int {
        return if (uri != null && CommonUtils.isAppHost(uri.host)) {
            if (ParcelWebUriUtils.hasScheme(uri, "example-app")) {
                if (TextUtils.equals(uri.path, "/http/www.app-host.example/week-by-week/body")) {
                    2
                } else if (
                    TextUtils.equals(uri.path, "/http/www.app-host.example/week-by-week/baby")
                ) {
                    1
                } else if (
                    TextUtils.equals(uri.path, "/http/www.app-host.example/week-by-week/science")
                ) {
                    3
                } else if (
                    TextUtils.equals(uri.path, "/http/www.app-host.example/week-by-week/sizes")
                ) {
                    4
                } else {
                    0
                }
            } else if (
                ParcelWebUriUtils.hasScheme(uri, "https", "http") &&
                TextUtils.equals(uri.path, "/pregnancy/week-by-week/size-comparisons")
            ) {
                4
            } else {
                0
            }
        } else {
            0
        }
    }
}
