/*
 * Runs one of many deferred actions chosen by an integer type, casting the untyped target and
 * argument to whatever that branch expects, so one Runnable class can be queued on executors and
 * handlers for unrelated jobs. Most branches forward a value to a callback, relay or future. Type
 * 15 stores a tracker payload and may start emission, and type 24 turns queued tracker events into
 * payloads. The two tracker branches are linked: processEvent builds each payload, passes it
 * through the updaters, entity generators and filters held by the tracker's state manager, and
 * queues a new type 15 task for every payload that survives.
 */
package app.dispatch

import android.content.pm.PackageManager
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.view.View
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.work.impl.workers.ConstraintTrackingWorker
import callbacks.SessionUpdateCallback
import com.google.common.util.concurrent.ListenableFuture
import cues.MetadataCueScheduler
import emission.EventEmitter
import emission.TaskRunner
import entities.LinkEntity
import events.BufferEvent
import events.CompleteEvent
import events.DateRangeCue
import events.ErrorEvent
import events.IdleEvent
import events.MetadataCue
import events.PauseEvent
import events.PlayEvent
import events.ProgramDateCue
import events.SeekEvent
import events.SetupEvent
import events.TimeEvent
import fonts.FontLoadCallback
import foreground.ForegroundRunner
import futures.CancellationMarker
import futures.ResultFuture
import holders.ObjectHolder
import listeners.StateListener
import loaders.ContentLoader
import machines.StateMachine
import markers.CueMarker
import model.WorkId
import model.WorkLauncher
import network.NetworkConnection
import payloads.SchemaData
import payloads.TrackerPayload
import relay.EventRelay
import requests.LoadRequest
import sessions.SessionState
import store.EventStore
import styling.ViewStyler
import tracking.Logger
import tracking.Tracker
import tracking.TrackerEvent
import trackers.StateTracker
import updates.UpdateListener
import updates.UpdateSource
import updates.UpdateTask
import utils.Utils
import webbridge.PlaylistItemCallbackController
import webbridge.ScriptRunner
import work.WorkProcessor
import work.WorkToken
import work.WorkerRunner
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import kotlin.jvm.internal.Ref

// [type] selects which deferred action run() performs on [target] and [argument].
class DispatchTask(val type: Int,
                   val target: Any?,
                   val argument: Any?
                   ) : Runnable {

    /**
     * Builds a type 18 task with the tracker as target and the listener list as argument, so run()
     * notifies each listener of the tracker's current state.
     */
    constructor(listenersList: List<StateListener>, tracker: StateTracker) : this(18, tracker, listenersList)

    /**
     * The casts are unchecked, so a task whose type doesn't match its target or argument fails
     * with ClassCastException here, on the thread that runs it, not where it was built.
     */
    override fun run() {
        when(type) {
            // When the host has no subtitle view, the safe call skips the update and the cues are
            // dropped rather than kept for later.
            0 -> (target as SubtitleHost).subtitleView?.setCues(argument as List<Cue>?)
            1 -> {
                val handler = target as BatchHandler
                // The counter is raised before handleBatch runs, so it already counts this batch
                // while the batch is being handled.
                handler.batchCount++
                handler.handleBatch(argument as ArrayList<*>?)
            }
            2 -> (target as FontLoadCallback).onFontRetrieved(argument as Typeface?)
            3 -> (target as EventRelay).onSetup(argument as SetupEvent)
            4 -> (target as EventRelay).onPlay(argument as PlayEvent?)
            5 -> (target as EventRelay).onPause(argument as PauseEvent)
            6 -> (target as EventRelay).onBuffer(argument as BufferEvent)
            7 -> (target as EventRelay).onIdle(argument as IdleEvent?)
            8 -> (target as EventRelay).onTime(argument as TimeEvent?)
            9 -> (target as EventRelay).onComplete(argument as CompleteEvent)
            10 -> (target as EventRelay).onError(argument as ErrorEvent)
            11 -> (target as EventRelay).onSeek(argument as SeekEvent)
            12 -> {
                val handler = target as WorkProcessor
                val workId = argument as WorkId
                // Listeners are called while the processor's lock is held, so the list can't
                // change under the loop if writers take the same lock; a listener that blocks also
                // holds up anyone waiting on that lock.
                synchronized (handler.lock) {
                    for (listener in (handler.outerListeners)) {
                        // Each listener gets this work id with the flag false.
                        listener.onExecuted(workId, false)
                    }
                }
            }
            13 -> {
                val runner = target as WorkerRunner
                val listenableFuture = argument as ResultFuture
                // Propagate a cancelled result to the inner future.
                if (runner.resultFuture.value is CancellationMarker) {
                    listenableFuture.cancel(true)
                }
            }
            14 -> {
                val eventStore = target as EventStore
                val token = argument as WorkToken
                (eventStore.backend as WorkLauncher).stopWork(token, 3)
            }
            15 -> {
                val dispatcher = target as EventEmitter
                val payload = argument as TrackerPayload

                val eventStore = dispatcher.eventStore
                // While the store is closed, payloads wait in the pending list; the store object
                // itself is the lock that guards that list against concurrent adds.
                if (!eventStore.isOpen()) {
                    synchronized(eventStore) {
                        (eventStore.pending as ArrayList<Any?>).add(payload)
                    }
                } else {
                    // Pending payloads are written before the new one, so stored events keep the
                    // order in which they arrived.
                    eventStore.flushPending()
                    eventStore.insert(payload)
                }

                // The count read again after the insert decides whether to emit: the row count of
                // the events table when the store is open, else the length of the pending list.
                val countStore = dispatcher.eventStore
                val size = if (countStore.isOpen()) {
                    countStore.flushPending()
                    DatabaseUtils.queryNumEntries(countStore.backend as SQLiteDatabase, "events")
                } else {
                    (countStore.pending as ArrayList<*>).size.toLong()
                }

                // Emission starts only when the count reaches the threshold and this task wins the
                // compare-and-set; for example with threshold 10 and 10 stored rows, the first
                // task to flip isSending from false to true emits, and any other task that sees
                // true skips.
                if (size >= dispatcher.bufferOption.threshold && dispatcher.isSending.compareAndSet(false, true)) {
                    try {
                        dispatcher.beforeEmit()
                        dispatcher.emit(dispatcher.networkConnection.get() as NetworkConnection)
                    } catch (error: Throwable) {
                        // The flag is cleared here only when beforeEmit or emit throws, so a later
                        // payload can try again.
                        dispatcher.isSending.set(false)
                        Logger.error(dispatcher.tag, "Received error during emission process: %s", error)
                    }
                }
            }
            16 -> {
                try {
                    (target as java.lang.Runnable?)?.run()
                } catch (t: Throwable) {
                    (argument as androidx.media3.exoplayer.analytics.d_2?)?.a(t)
                }
            }
            17 -> {
                (target as ContentLoader).load(argument as LoadRequest?)
            }
            18 -> {
                for (listener in argument as List<StateListener>) {
                    // The tracker's state is read again for each listener, so if it changes during
                    // the loop, later listeners see the newer value.
                    listener.onStateChanged((target as StateTracker).currentState)
                }
            }
            19 -> {
                (target as SessionUpdateCallback).accept(argument as SessionState)
            }
            20 -> {
                val styler = target as ViewStyler
                // The style name is read from the styler when the task runs, not when it was
                // queued, so the latest value is applied to the view.
                val styleName = styler.styleName as String?
                styler.applyStyle(argument as View?, styleName)
            }
            21 -> {
                val stateMachines = target as LinkedList<StateMachine>
                val event = argument as TrackerEvent
                for (stateMachine in stateMachines) {
                    when (stateMachine.kind) {
                        else -> {}
                    }
                }
            }
            22 -> {
                val workDelegate = target as ForegroundRunner
                val requestFuture = argument as ResultFuture
                // If the worker's own future was already cancelled, the request is cancelled too;
                // otherwise the request future adopts the worker's foreground-info future and
                // completes when that one does.
                if (workDelegate.future.value !is CancellationMarker) {
                    val foregroundInfoFuture = workDelegate.worker.foregroundInfoAsync
                    requestFuture.setFuture(foregroundInfoFuture)
                } else {
                    requestFuture.cancel(true)
                }
            }
            23 -> {
                val listener = target as UpdateListener
                (argument as UpdateSource).queue.post(UpdateTask(listener, 1))
            }
            // Turns the queued tracker events into payloads; see processEvent.
            24 -> processEvent()
            25 -> {
                val task = target as ConstraintTrackingWorker
                val innerFuture = argument as ListenableFuture<*>
                synchronized(task.b) {
                    if (task.c) {
                        task.d.set(androidx.work.o_2())
                    } else {
                        task.d.setFuture(innerFuture)
                    }
                }
            }
            26 -> {
                val holder = target as ObjectHolder
                val eventList = argument as ArrayList<MetadataCue>
                val muxer = holder.value as MetadataCueScheduler

                val scheduled = muxer.scheduledCues
                // Only cues not already scheduled go on: with scheduled holding A and B and an
                // incoming list of B and C, addList is just C and scheduled becomes A, B, C.
                eventList.removeAll(scheduled)
                var addList = ArrayList(eventList)
                scheduled.addAll(addList)

                // The new cues are recorded as scheduled before this check, so without a player
                // they are marked but get no message, and a later batch holding them removes them
                // again.
                if (muxer.player == null) return
                for (event in addList) {
                    // Cue type 3 is treated as a ProgramDateCue and type 2 as a DateRangeCue; any
                    // other type is timed from its own time field alone.
                    val isTextTrackEvent = event.cueType() == 3
                    val isMetaEvent = event.cueType() == 2
                    val timeline = muxer.timeline
                    var eventSentMillis = 0L
                    if (isTextTrackEvent) {
                        event as ProgramDateCue
                        // The message position is the cue's wall-clock date minus the stream
                        // start: a date of 1500 ms and a startTimeMs of 500 ms give a position of
                        // 1000 ms.
                        eventSentMillis = event.date.time - muxer.startTimeMs
                        val cueTime = event.time

                        val cue = CueMarker(cueTime)
                        // Cues under one second are handed over at once, later ones are queued
                        if (cueTime < 1.0) {
                            timeline.addImmediate(cue)
                        } else {
                            timeline.pendingMarkers.add(cue)
                        }

                    } else if (isMetaEvent) {
                        event as DateRangeCue
                        val cueTime = event.time
                        val dateObj = event.startDate
                        // A start date is preferred; without one, the time in seconds is truncated
                        // before it is scaled, so a time of 2.7 gives 2000 ms, not 2700.
                        eventSentMillis = if (dateObj != null) {
                            dateObj.time - muxer.startTimeMs
                        } else {
                            cueTime.toLong() * 1000L
                        }

                        val userData = event.attributes
                        // The attributes read above are not put on the marker; only the cue time
                        // goes into it.
                        val cue = CueMarker(cueTime)

                        // Same split as for program-date cues: a time below one second goes onto
                        // the timeline at once, a later time waits in the pending markers.
                        if (cueTime < 1.0) {
                            timeline.addImmediate(cue)
                        }
                        else {
                            timeline.pendingMarkers.add(cue)
                        }
                    } else {
                        // As in the fallback above, the seconds are truncated first, so 3.9
                        // becomes 3000 ms.
                        eventSentMillis = 1000L * event.time.toLong()
                    }

                    // Handler() binds to the looper of the thread running this task, so the
                    // messages are delivered on that thread, and a thread without a looper throws
                    // here.
                    var handler = Handler()

                    // Each message is kept in the scheduler's list; because setDeleteAfterDelivery
                    // is false, the player keeps it after delivery and delivers it again when
                    // playback reaches the position again.
                    muxer.messages.add(muxer.player!!
                        .exoPlayer
                        .createMessage(muxer)
                        .setPosition(eventSentMillis)
                        .setDeleteAfterDelivery(false)
                        .setHandler(handler)
                        .setPayload(event)
                        .send())
                }
            }
            27 -> {
                val controller = target as PlaylistItemCallbackController
                (argument as com.longtailvideo.jwplayer.f.d.b_2)
                    .addJavascriptInterface(controller, "SDKPlaylistItemCallbackController")
            }
            28 -> {
                val runner = target as ScriptRunner
                // The script result is discarded because no callback is passed.
                runner.webView.evaluateJavascript(argument as String, null)
            }
            else -> {
                // Any type not listed above, including values above 28 and negative ones, falls
                // through to this static call with the dispatcher as target and a string argument.
                AudioRendererEventListener.EventDispatcher.l(
                    target as AudioRendererEventListener.EventDispatcher,
                    argument as String?
                )
            }
        }
    }

    /**
     * For each queued event, in order: builds the base payload, adds subject fields, updater
     * values, context entities and the event data, then filters it, adds URL fields and queues it
     * for storage as a type 15 task.
     */
    private fun processEvent()
    {
        val trackerEvents = target as Ref.ObjectRef<*>
        val tracker = argument as Tracker

        // The events come from the element of the shared reference, and only the second item of
        // each pair is used.
        for (pair in trackerEvents.element as Iterable<Pair<*, *>>) {

            val event = pair.second as TrackerEvent

            val payload = TrackerPayload()
            if (event.schema == "iglu:com.snowplowanalytics.mobile/application_install/jsonschema/1-0-0") {
            }

            // The event id, its timestamp as a decimal string, the tracker's app id, a fixed
            // tracker namespace and the tracker version form the base of every payload.
            payload.add("eid", event.eventId.toString())
            payload.add("dtm", java.lang.Long.toString(event.timestamp))
            payload.add("aid", tracker.appId)
            payload.add("tna", "wte_android.default")
            payload.add("tv", tracker.trackerVersion)
            val subject = tracker.subject
            if (subject != null) {
                if (!tracker.userAnonymisation) {
                    // The subject's pairs are copied before they are added, so the payload doesn't
                    // share the subject's map.
                    payload.addMap(HashMap(subject.pairs as HashMap<String, Any?>))
                } else {
                    val stateCopy = HashMap(subject.pairs as HashMap<String, Any?>)
                    // Remove user identifiers when the user is anonymised
                    stateCopy.remove("uid")
                    stateCopy.remove("duid")
                    stateCopy.remove("tnuid")
                    stateCopy.remove("ip")
                    payload.addMap(HashMap(stateCopy))
                }
            }
            payload.add("p", tracker.platform.value)
            // Every payload is sent as event type ue, with the event data wrapped in the ue_px or
            // ue_pr field further down.
            payload.add("e", "ue")

            val payloadManager = tracker.stateManager
            // The state manager is locked while its updater maps are read and applied, so updaters
            // can't be added or removed in the middle of a pass.
            synchronized(payloadManager) {
                // Collect the state machines registered for this schema and for all schemas
                val captures = LinkedList<StateMachine>()
                val namedList = payloadManager.payloadUpdaters.get(event.schema) as List<StateMachine>?

                if (namedList != null) {
                    // Schema-specific updaters go in before wildcard ones, so when both supply the
                    // same key, the schema-specific value wins.
                    captures.addAll(namedList)
                }
                val wildcardList = payloadManager.payloadUpdaters.get("*") as List<StateMachine>?
                if (wildcardList != null)
                    captures.addAll(wildcardList)

                // Enrich the event payload with values from the state machines
                for (capture in captures) {
                    val id = payloadManager.machineIds.get(capture) as String?
                    if (id != null) {
                        // Each machine gets the event's stored state for its own id; machines with
                        // no registered id are skipped.
                        val state = event.state.stateFor(id)
                        val capturePayload = capture.payloadValues(event, state)
                        if (capturePayload != null) {
                            // Add any keys from our capture payload that don't already exist
                            for ((key, value) in capturePayload as Map<String, Any?>) {
                                // A key whose value is null counts as missing, so an explicit null
                                // in the event payload is replaced.
                                if (event.payload()[key] == null) {
                                    event.payload()[key] = value
                                }
                            }
                        }
                    }
                }
            }
            // The application entity is added only when the package's versionName is non-null; the
            // build is the long version code as a string.
            if (tracker.applicationContext) {
                val context = tracker.context
                var timeMachineCard: SchemaData? = null
                try {
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    val version = packageInfo.versionName
                    val build = packageInfo.longVersionCode.toString()
                    if (version != null) {
                        val timeMachineData = HashMap<String, Any?>()
                        Utils.addToMap(version, "version", timeMachineData)
                        Utils.addToMap(build, "build", timeMachineData)
                        timeMachineCard = SchemaData("iglu:com.snowplowanalytics.mobile/application/jsonschema/1-0-0", timeMachineData)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // A package that can't be found only logs an error, and the event goes on
                    // without the application entity.
                    Logger.error("d", "Failed to find application context: %s", e.message)
                }
                if (timeMachineCard != null) event.addEntity(timeMachineCard)
            }
            if (tracker.platformContext) {
                val that = tracker.platformInfo
                val userAnonymisation = tracker.userAnonymisation
                synchronized(that) {
                    // Platform info is initialised on first use, and then each part is refreshed
                    // only when its interval has passed.
                    if (!that.initialized) {
                        that.initialize()
                    }

                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - that.lastMetadataUpdate >= that.metadataInterval) {
                        that.updateMetadata()
                    }

                    // For example, with lastStateUpdate 1000, stateInterval 500 and a current time
                    // of 1400, the state is not refreshed because 400 < 500; at 1500 it is.
                    if (currentTimeMillis - that.lastStateUpdate >= that.stateInterval) {
                        that.updateState()
                    }
                }
                // The mobile context is attached only when all four device keys are present; with
                // anonymisation on, a copy without androidIdfa is sent and the shared contextData
                // map stays as it is.
                var mobileContextData = if (!Utils.containsKeys(that.contextData, "osType", "osVersion", "deviceManufacturer", "deviceModel")) {
                    null
                } else if (userAnonymisation && that.contextData.containsKey("androidIdfa")) {
                    val data = HashMap(that.contextData)
                    data.remove("androidIdfa")
                    SchemaData("iglu:com.snowplowanalytics.snowplow/mobile_context/jsonschema/1-0-3", data)
                } else {
                    SchemaData("iglu:com.snowplowanalytics.snowplow/mobile_context/jsonschema/1-0-3", that.contextData)
                }

                if (mobileContextData != null) event.addEntity(mobileContextData)
            }


            // Events marked as service events skip both the geolocation and the GDPR entities.
            if (!event.isService) {
                if (tracker.geoLocationContext) {
                    val context = tracker.context
                    var geoData: SchemaData? = null
                    val locManager = context.getSystemService("location") as? LocationManager
                    var location: Location? = null
                    try {
                        // Provider choice: GPS when it is enabled; else the network provider when
                        // it is enabled; else the first enabled provider, or none when there is no
                        // location manager or no provider is enabled.
                        var provider: String? = LocationManager.NETWORK_PROVIDER
                        if (locManager != null && locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            provider = LocationManager.GPS_PROVIDER
                        } else if (locManager == null || !locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            val providers = locManager?.getProviders(true)
                            provider = if (providers != null && providers.size > 0) providers[0] else null
                        }
                        // With no usable provider, location stays null and no geolocation entity
                        // is added.
                        if (provider != null && provider.length > 0 && locManager != null) {
                            location = locManager.getLastKnownLocation(provider)
                        }
                    } catch (e: SecurityException) {
                        // getLastKnownLocation throws SecurityException when the app lacks
                        // location permission; that is logged and the event goes on without a
                        // location.
                        Logger.error("d", "Exception occurred when retrieving location: %s", e.toString())
                    }
                    if (location != null) {
                        val geoMap = HashMap<String, Any?>()
                        Utils.addToMap(location.latitude, "latitude", geoMap)
                        Utils.addToMap(location.longitude, "longitude", geoMap)
                        Utils.addToMap(location.altitude, "altitude", geoMap)
                        Utils.addToMap(location.accuracy, "latitudeLongitudeAccuracy", geoMap)
                        Utils.addToMap(location.speed, "speed", geoMap)
                        Utils.addToMap(location.bearing, "bearing", geoMap)
                        // The timestamp is the time this payload is built, not the time of the
                        // location fix.
                        Utils.addToMap(System.currentTimeMillis(), "timestamp", geoMap)
                        // The entity is created only when the map holds both latitude and
                        // longitude.
                        if (Utils.containsKeys(geoMap, "latitude", "longitude")) {
                            geoData = SchemaData("iglu:com.snowplowanalytics.snowplow/geolocation_context/jsonschema/1-1-0", geoMap)
                        }
                    }

                    if (geoData != null) {
                        event.addEntity(geoData)
                    }
                }

                // Add a GDPR context to the event if one is configured
                val gdpr = tracker.gdprContext
                if (gdpr != null) {
                    val gdprData = HashMap<String, Any?>()
                    // The processing basis is lowercased with the device's default locale.
                    gdprData["basisForProcessing"] = gdpr.basis.toString().lowercase(Locale.getDefault())
                    gdprData["documentId"] = gdpr.documentId as String?
                    gdprData["documentVersion"] = gdpr.documentVersion as String?
                    gdprData["documentDescription"] = gdpr.documentDescription as String?
                    event.addEntity(SchemaData("iglu:com.snowplowanalytics.snowplow/gdpr/jsonschema/1-0-0", gdprData))
                }
            }
            val entityManager = tracker.stateManager
            val contextArray = LinkedList<SchemaData>()
            // Entities are gathered while the manager is locked but added to the event after the
            // lock is released, schema-specific generators first, then wildcard ones.
            synchronized(entityManager) {
                val schema = event.schema
                val captures = LinkedList<StateMachine>()
                val namedList = entityManager.entityGenerators.get(schema) as List<StateMachine>?
                if (namedList != null) {
                    captures.addAll(namedList)
                }
                val wildcardList = entityManager.entityGenerators.get("*") as List<StateMachine>?
                if(wildcardList != null)
                    captures.addAll(wildcardList)

                for (capture in captures) {
                    val id = entityManager.machineIds.get(capture) as String?
                    if (id != null) {
                        val state = event.state.stateFor(id)
                        val entities = capture.entities(event, state)
                        if (entities != null) {
                            contextArray.addAll(entities as Collection<SchemaData>)
                        }
                    }
                }
            }

            val iterator = contextArray.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                event.addEntity(next)
            }
            // The base64 flag and both key names go to addJsonMap, which decides under which of
            // the two names the event data is stored.
            val base64 = tracker.base64Encoded
            val name = event.schema
            if (name != null) {
                // The event payload, already enriched by the updaters above, becomes the data of a
                // self-describing object nested inside the unstruct_event envelope.
                val ueParams = SchemaData(name, event.payload())
                val payload2 = com.valtator.google.c_2.m("schema", "iglu:com.snowplowanalytics.snowplow/unstruct_event/jsonschema/1-0-0")
                payload2["data"] = ueParams.map
                var nameTmp = "ue_px"
                var nameBase64 = "ue_pr"
                payload.addJsonMap(payload2, base64, nameTmp, nameBase64)
            }
            val base64Contexts = tracker.base64Encoded
            // The contexts field is left out when the event has no entities; otherwise it lists
            // each entity's map in the order the entities were added.
            if (!event.entities().isEmpty()) {
                val contextDataList = LinkedList<Any?>()
                for (iglu in event.entities() as ArrayList<SchemaData>) {
                    contextDataList.add(iglu.map)
                }
                val contexts = SchemaData("iglu:com.snowplowanalytics.snowplow/contexts/jsonschema/1-0-1", contextDataList)
                var nameTmp = "cx"
                var nameBase64 = "co"
                payload.addJsonMap(contexts.map, base64Contexts, nameTmp, nameBase64)
            }

            // A filter that answers false drops the payload
            var filteredPayload: TrackerPayload? = payload
            val filterManager = tracker.stateManager
            // Filters are read under the same state-manager lock as the updaters and generators;
            // the first filter that answers false drops the payload and stops the loop.
            synchronized(filterManager) {
                val schema = event.schema

                val captures = LinkedList<StateMachine>()
                val namedList = filterManager.filters.get(schema) as List<StateMachine>?
                if (namedList != null) {
                    captures.addAll(namedList)
                }
                val wildcardList = filterManager.filters.get("*") as List<StateMachine>?
                if(wildcardList != null)
                    captures.addAll(wildcardList)

                for (capture in captures) {
                    val id = filterManager.machineIds.get(capture) as String?
                    if (id != null) {
                        val state = event.state.stateFor(id)
                        // A kind 1 filter passes an event only when its schema is the screen_end
                        // schema and the machine has a state for it; any other schema is dropped.
                        // Other kinds give null, which neither keeps nor drops the payload.
                        val shouldPermit: Boolean? = when (capture.kind) {
                            1 -> if (event.schema == "iglu:com.snowplowanalytics.mobile/screen_end/jsonschema/1-0-0") {
                                state != null
                            } else {
                                false
                            }
                            else -> null
                        }

                        if (shouldPermit == false) {
                            filteredPayload = null
                            break
                        }
                    }
                }
            }

            if (filteredPayload != null) {
                var url: String? = null
                var referrer: String? = null
                if (event.schema == "iglu:com.snowplowanalytics.mobile/deep_link_received/jsonschema/1-0-0") {
                    // A deep-link event takes its URL and referrer from its own payload; a screen
                    // view takes them from its first LinkEntity, and a later one is ignored.
                    url = event.payload()["url"] as? String
                    referrer = event.payload()["referrer"] as? String
                } else if (event.schema == "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0") {
                    for (context in event.entities() as ArrayList<SchemaData>) {
                        if (context is LinkEntity) {
                            url = context.values["url"] as? String
                            referrer = context.values["referrer"] as? String
                            break
                        }
                    }
                }

                if (url != null) {
                    // filteredPayload is the same object as payload, so these fields are added to
                    // the payload that gets stored.
                    payload.add("url", Utils.formatUrl(url))
                }
                if (referrer != null) {
                    payload.add("refr", Utils.formatUrl(referrer))
                }
            }

            filteredPayload?.let { newPayload ->
                Logger.debug("o", "Adding new payload to event storage: %s", newPayload)
                val trackerEmitter = tracker.emitter
                // Each kept payload becomes a type 15 task on the emitter, which stores it and may
                // start emission, run through TaskRunner under the emitter's tag.
                val dispatcherTask = DispatchTask(15, trackerEmitter, newPayload)
                TaskRunner.execute(false, trackerEmitter.tag, dispatcherTask)
                // The state manager's afterTrack runs only for events that passed the filters;
                // dropped events are just logged.
                tracker.stateManager.afterTrack(event)
            } ?: Logger.verbose("o", "Event not tracked due to filtering: %s", event.eventId)
        }
    }
}
