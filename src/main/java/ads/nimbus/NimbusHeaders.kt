package ads.nimbus

import platform.NimbusLifecycle
import com.valtator.request.OkHttpNimbusClient

object NimbusHeaders {

    var client : OkHttpNimbusClient = OkHttpNimbusClient()

    fun buildHeaders(builder: NimbusRequestBuilder) = mapOf(
        "x-openrtb-version" to "2.5",
        "Nimbus-Instance-Id" to NimbusLifecycle.instanceId.value as String,
        "Nimbus-Api-Key" to builder.apiKey,
        "Nimbus-Sdkv" to "2.35.1",
        // Falls back to the default user agent when the request carries none
        "User-Agent" to (builder.request.device?.ua ?: NimbusLifecycle.defaultUserAgent())
    )
}
