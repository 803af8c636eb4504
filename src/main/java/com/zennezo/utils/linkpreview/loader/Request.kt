/*
 * Holds a link URL together with a weak reference to the callback awaiting its preview, so a
 * pending request never keeps that callback alive; instances come only from the Builder, whose
 * build step rejects a null or empty URL and a missing target.
 */
package com.zennezo.utils.linkpreview.loader

import com.zennezo.utils.linkpreview.loader.LinkPreviewLoader2.Callback
import java.lang.ref.WeakReference

class Request private constructor(val url: String, val target: WeakReference<Callback>) {

    /**
     * Returns null once the callback has been garbage-collected.
     */
    fun targetCallback(): Callback? = target.get()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Request

        if (url != other.url) return false
        // WeakReference compares by identity, so two requests built separately for the same
        // callback are unequal.
        if (target != other.target) return false

        return true
    }

    override fun hashCode(): Int {
        return url.hashCode() * 31 + target.hashCode()
    }

    class Builder {
        private var url: String? = null
        private var target: WeakReference<Callback>? = null

        fun target(target: Callback): Builder {
            this.target = WeakReference(target)
            return this;
        }

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun build(): Request {
            return Request(
                    url.takeIf {
                        // Both null and "" fail here.
                        !it.isNullOrEmpty()
                    } ?: throw IllegalArgumentException("Url must not be null or empty"),
                    target ?: throw IllegalArgumentException("Target is missing")
            )
        }
    }
}
