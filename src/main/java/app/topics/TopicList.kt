/*
 * Topic list compared as an unordered collection: two lists are equal when their sizes match and
 * their distinct entries match, so [a, a, b] equals [a, b, b]. hashCode uses the same size and
 * set, which keeps it consistent with equals.
 */
package app.topics

import java.util.HashSet
import java.util.Objects

class TopicList(val topics: List<TopicEntry>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return ((other as? TopicList)?.takeIf {
            topics.size == it.topics.size
        }?.let {
            val topics1 = topics
            val topics2 = it.topics
            HashSet(topics1) == HashSet(topics2)
        }) ?: false
    }

    override fun hashCode(): Int {
        return Objects.hash(topics.size, HashSet(topics))
    }

    override fun toString() = "Topics=$topics"
}
