package app.notification

import android.os.Bundle

/**
 * Gives the reader of the extras that user notification alarms store as JSON.
 */
interface ExtrasResolverFactory {
    val resolver: Resolver

    interface Resolver {
        /**
         * The extras stored in the JSON text; null for null text.
         */
        fun parse(json: String?): Bundle?
    }
}
