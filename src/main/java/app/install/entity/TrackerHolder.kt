package app.install.entity

import android.content.Context
import app.base.StatefulViewModel
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.network.HttpMethod
import net.rentarex.RequestMethod
import settings.BufferConfiguration
import settings.Configuration
import settings.LayeredSettings
import settings.NetworkConfiguration
import settings.SubjectConfiguration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration as SnowplowNetwork
import com.snowplowanalytics.snowplow.configuration.SubjectConfiguration as SnowplowSubject
import com.snowplowanalytics.snowplow.emitter.BufferOption as SnowplowBufferOption

/**
 * Holds one Snowplow tracker's setup and builds the tracker from it on demand. The tracker is
 * built by [ensureTracker]; clearing [trackerInstance] (after a reconfiguration) makes the next
 * call build a new one from the current configurations.
 */
class TrackerHolder(
    val context: Context,
    network: NetworkConfiguration,
    configurations: List<Configuration>
) {
    var networkConfiguration: NetworkConfiguration = network
        private set
    var bufferConfiguration = BufferConfiguration()
        private set
    var subjectConfiguration = SubjectConfiguration()
        private set
    /** The tracker's general settings (app id as name; debugMode = restricted until consent). */
    var settings = LayeredSettings()
        private set

    /** The tracker built from the configurations; null until [ensureTracker] runs. */
    var trackerInstance: TrackerController? = null

    /** Controllers handed out for this holder, cached so repeated set-ups reuse them. */
    var viewModel: StatefulViewModel? = null
    var subjectViewModel: StatefulViewModel? = null

    init {
        setConfigurations(configurations)
    }

    /** Takes each configuration by its kind; kinds not in the list keep their current values. */
    fun setConfigurations(configurations: List<Configuration>) {
        for (configuration in configurations) {
            when (configuration) {
                is NetworkConfiguration -> networkConfiguration = configuration
                is BufferConfiguration -> bufferConfiguration = configuration
                is SubjectConfiguration -> subjectConfiguration = configuration
                is LayeredSettings -> settings = configuration
            }
        }
    }

    /** The tracker, built from the current configurations when there is none yet. */
    fun ensureTracker(): TrackerController {
        trackerInstance?.let { return it }
        val network = networkConfiguration
        val method = if (network.method == RequestMethod.GET) HttpMethod.GET else HttpMethod.POST
        val size = bufferConfiguration.bufferOption.code
        val bufferOption = SnowplowBufferOption.values().firstOrNull { it.code >= size }
            ?: SnowplowBufferOption.HeavyGroup
        val tracker = Snowplow.createTracker(
            context,
            NAMESPACE,
            SnowplowNetwork(network.endpoint, method),
            EmitterConfiguration().bufferOption(bufferOption),
            TrackerConfiguration(context.packageName).userAnonymisation(settings.debugMode == true),
            SnowplowSubject().userId(subjectConfiguration.userId)
        )
        trackerInstance = tracker
        return tracker
    }

    companion object {
        /** The tracker's namespace; the holder registry keys it as "$NAMESPACE.default". */
        const val NAMESPACE = "wte_android"
    }
}
