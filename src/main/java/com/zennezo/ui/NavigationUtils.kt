package com.zennezo.ui

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.loader.app.LoaderManager
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils

object NavigationUtils {

    /**
     * Reconnects to loader [loaderId] with new callbacks when it exists; see
     * [restartLoaderWithAction].
     */
    @JvmStatic
    fun restartLoader(
        loaderManager: LoaderManager, loaderId: Int, callbacks: LoaderManager.LoaderCallbacks<*>
    ): Boolean {
        return restartLoaderDefault(loaderManager, loaderId, callbacks)
    }

    @JvmStatic
    fun restartLoaderDefault(
        loaderManager: LoaderManager,
        loaderId: Int,
        callbacks: LoaderManager.LoaderCallbacks<*>
    ): Boolean {
        return restartLoaderWithAction(loaderManager, loaderId, callbacks) {}
    }

    /**
     * Only reconnects to a loader that already exists. When no loader has this id, the action is
     * not run and false is returned. For an existing id, initLoader reuses the loader with the new
     * callbacks and ignores the args.
     */
    @JvmStatic
    fun restartLoaderWithAction(
        loaderManager: LoaderManager, loaderId: Int, callbacks: LoaderManager.LoaderCallbacks<*>, onBeforeReconnectAction: () -> Any?
    ): Boolean {
        return if (loaderManager.getLoader<Any>(loaderId) != null) {
            onBeforeReconnectAction()
            @Suppress("UNCHECKED_CAST")
            loaderManager.initLoader(loaderId, Bundle.EMPTY, callbacks as LoaderManager.LoaderCallbacks<Any>)
            true
        } else {
            false
        }
    }

    /**
     * Destroys loader [loaderId] when it exists and is not reset; must run on the main thread
     * (LoaderManager throws otherwise).
     */
    @JvmStatic
    fun destroyLoader(loaderManager: LoaderManager, loaderId: Int) {
        val loader = loaderManager.getLoader<Any>(loaderId)
        // No-op when the loader is missing or already reset.
        if (loader != null && !loader.isReset) {
            loaderManager.destroyLoader(loaderId)
        }
    }

    /** The same for the project's own loader manager (loader2), which ignores a missing id. */
    @JvmStatic
    fun destroyLoader(loaderManager: loader2.LoaderManager2, loaderId: Int) {
        loaderManager.destroyLoader(loaderId)
    }

    /** The same for the loader manager under its renamed name (the project's own loaders). */
    @JvmStatic
    fun destroyLoader(loaderManager: o0.f_2, loaderId: Int) {
        val loader = loaderManager.b(loaderId)
        if (loader != null && !loader.isReset) {
            loaderManager.destroyLoader(loaderId)
        }
    }

    @JvmStatic
    fun getDeepLinkType(uri: Uri?): Int {
        return if (uri != null && CommonUtils.isWteHost(uri.host)) {
            if (ParcelWebUriUtils.hasScheme(uri, "wte-app")) {
                if (TextUtils.equals(uri.path, "/http/www.zennezo.com/week-by-week/body")) {
                    2
                } else if (
                    TextUtils.equals(uri.path, "/http/www.zennezo.com/week-by-week/baby")
                ) {
                    1
                } else if (
                    TextUtils.equals(uri.path, "/http/www.zennezo.com/week-by-week/science")
                ) {
                    3
                } else if (
                    TextUtils.equals(uri.path, "/http/www.zennezo.com/week-by-week/sizes")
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
