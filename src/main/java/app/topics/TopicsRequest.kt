/*
 * Value holding one flag, whether the topics call should record an observation; equality and hash
 * depend only on that flag, and toString names a fixed ads SDK.
 */
package app.topics

class TopicsRequest(
    val shouldRecordObservation: Boolean
) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is TopicsRequest && shouldRecordObservation == other.shouldRecordObservation
        }
    }

    override fun hashCode(): Int {
        return shouldRecordObservation.hashCode() + 1169068184
    }

    override fun toString(): String {
        return "GetTopicsRequest: adsSdkName=com.google.android.gms.ads, shouldRecordObservation=$shouldRecordObservation"
    }
}
