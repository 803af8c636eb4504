/*
 * Topics fetcher whose request carries the caller's record-observation flag in mode 1; in every
 * other mode it uses the base class's request unchanged.
 */
package app.topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.TopicsManager

import com.appsflyer.internal.k

class ObservedTopicsFetcher(
    manager: TopicsManager,
    val mode: Int,
) : TopicsFetcher(manager) {

    override fun buildRequest(request: TopicsRequest): GetTopicsRequest {
        // Mode 1 also passes the observation flag to the request
        return if (mode == 1) {
            // Built the same way as the base request, with the flag added.
            val builder = k.e()
            k.f(builder)
                .setShouldRecordObservation(request.shouldRecordObservation)
                .build()
        } else {
            super.buildRequest(request)
        }
    }
}
