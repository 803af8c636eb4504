package app.topics

/**
 * One advertising topic the system returned: its taxonomy and model versions and its id. Equal
 * entries are the same topic, so a TopicList compares them as a set.
 */
data class TopicEntry(val taxonomyVersion: Long, val modelVersion: Long, val topicId: Int)
