/*
 * Creates view models by flag and ignores modelClass: flag 0 yields BannerViewModel and any other
 * value yields PurposesViewModel, each given the application and a new NetworkClient built with
 * mode 1.
 */
package com.lansano.otpublishers.headless.UI.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel as b0_2
import androidx.lifecycle.ViewModelProvider.Factory as d0_2
import com.lansano.otpublishers.headless.Internal.Network.NetworkClient

class ViewModelFactory(
    val application: Application,
    val viewModelFlag: Int
) : d0_2 {
    override fun <T : b0_2?> create(modelClass: Class<T>): T {
        return (if (viewModelFlag == 0) {
                BannerViewModel(
                    application,
                    NetworkClient(application, 1)
                )
            } else {
                PurposesViewModel(
                    application,
                    NetworkClient(application, 1)
                )
            }) as T
    }
}
