package app.adapter

import app.consent.util.SharedHelper

/**
 * value may be null. Equality and hashCode come from value alone.
 */
public data class Present<out T> constructor(
  public val value: T?
) : SharedHelper(2)
