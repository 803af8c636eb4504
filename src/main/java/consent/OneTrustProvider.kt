package consent

import app.consent3.ListenerManager
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * The consent SDK's owner as its start callback sees it: the client, the manager whose state the
 * start result sets, and the retries of a failed start.
 */
interface OneTrustProvider {
    val oneTrustClient: OTPublishersHeadlessSDK
    val manager: ListenerManager
    val retryCount: AtomicInteger
    val lastError: AtomicReference<Any?>

    /** Starts the SDK again. */
    fun initialize()
}
