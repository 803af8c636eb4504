/*
 * Records a failed request's response code, exception and optional message. Equality comes from
 * the data class and covers all three.
 */
package app.consent4

data class ErrorResult(
    val responseCode: Int,
    val exception: Exception,
    val message: String?) {

    override fun hashCode(): Int {
        var result = responseCode.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + exception.hashCode()
        return result
    }

    override fun toString(): String =
        "Error(responseCode=$responseCode, message=$message, exception=$exception)"
}
