package com.zennezo.utils.linkpreview

/**
 * OgProcessor builds a [Preview] by adding name / value pairs.
 */
interface OgProcessor {
    /**
     * Include additional properties.
     *
     * @param name Name, i.e.: `"key:property"`.
     * @param value Value of the property.
     */
    fun add(name: String, value: String?)

    /**
     * Specifies page's url.
     *
     * @param url target url.
     */
    fun setUrl(url: String)

    /**
     * Builds the [Preview] instance.
     *
     * @return [Preview] instance.
     */
    fun build(): Preview?
}
