package media.source

/** A media source with the key it is known by, if any. */
class SourceSpec(@JvmField val key: String?, @JvmField val source: Any)
