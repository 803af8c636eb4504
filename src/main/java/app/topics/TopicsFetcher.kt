/*
 * Base for topic fetchers. buildRequest makes the platform request, and fetchTopics suspends on
 * TopicsManager.getTopics until the ContinuationReceiver resumes it. Each returned topic then
 * becomes a TopicEntry inside a TopicList. Subclasses change the request by overriding
 * buildRequest, and cancelling the calling coroutine ends the wait.
 */
package app.topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager

import com.appsflyer.internal.k

import kotlinx.coroutines.suspendCancellableCoroutine

import outcome.ContinuationReceiver

abstract class TopicsFetcher(val manager: TopicsManager) {

    open fun buildRequest(request: TopicsRequest): GetTopicsRequest {
        val builder = k.e()
        return k.f(builder).build()
    }

    open suspend fun fetchTopics(request: TopicsRequest): TopicList {
        return suspendFetchTopics(this, request)
    }

    companion object {
        /**
         * Suspend version of [TopicsManager].getTopics()
         *
         */
        private suspend fun suspendFetchTopics(
            fetcher: TopicsFetcher,
            request: TopicsRequest
        ): TopicList {
            // The request is built before suspending, so an exception from an override surfaces
            // before the platform call starts.
            val topicsRequest = fetcher.buildRequest(request)
            return suspendCancellableCoroutine<GetTopicsResponse> { continuation ->
                with(fetcher) {
                    manager.getTopics(
                        topicsRequest,
                        androidx.media3.exoplayer.dash.offline.a_2(0),
                        ContinuationReceiver(continuation)
                    )
                }
            }.topics.map { resp ->
                TopicEntry(resp.taxonomyVersion, resp.modelVersion, resp.topicId)
            }.let {
                TopicList(it)
            }
        }
    }
}
