package hashing

/**
 * One step of a field-by-field hash: the running hash plus the field's hash, times the multiplier
 * (31 in every caller); and the avatar type names that UpdateAvatarActivity saves.
 */
object HashUtils {

    @JvmStatic
    fun combine(value: Int, hash: Int, multiplier: Int): Int = (hash + value.hashCode()) * multiplier

    @JvmStatic
    fun combineHash(hash: Int, multiplier: Int, value: Boolean): Int = (hash + value.hashCode()) * multiplier

    /**
     * The avatar type saved under its name: NONE 1, UPLOADED 2, DEFAULT 3. Any other name throws
     * IllegalArgumentException.
     */
    @JvmStatic
    fun parseAvatarType(name: String): Int = when (name) {
        "NONE" -> 1
        "UPLOADED" -> 2
        "DEFAULT" -> 3
        else -> throw IllegalArgumentException("Unknown avatar type $name")
    }
}
