/*
 * Bundles a response code, message and cause; customErrorCode returns a
 * CommandExecutionException's code, otherwise Int.MIN_VALUE.
 */
package com.zennezo.consent.inappconsent

import com.zennezo.commons.net.CommandExecutionException

data class Error (val responseCode: Int, val message: String?, val exception: Exception) {
    fun customErrorCode(): Int =
        if (exception is CommandExecutionException) exception.errorCode else Int.MIN_VALUE
}
