/*
 * Creates HTTP service proxies and finds the call adapter and the request and response body
 * converters for a service method, using the factory lists handed to the constructor. create
 * checks the service interface and every interface it extends, then returns a dynamic proxy whose
 * handler receives this client. Each lookup scans its list in order, starting just past the first
 * null entry, and returns the first non-null result. If none is found, it throws
 * IllegalArgumentException naming each factory it tried. The untyped fields are set once in the
 * constructor and never reassigned here.
 */
@file:Suppress("UNCHECKED_CAST")

package app.consent

import http.BodyConverter
import http.BodyConverterFactory
import http.CallWrapper
import http.CallWrapperFactory
import http.ServiceInvocationHandler
import transport.EndpointUrl
import transport.RequestFactory
import java.lang.annotation.Annotation
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * The HTTP service client: call factory, base URL, converter and call adapter factories, callback
 * executor, and the services it creates through proxies (split out of ConsentDataHelper, kind 2).
 */
class ServiceClient {
    @JvmField var host: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    /**
     * The lists are stored by reference, not copied, so a later change to a caller's list changes
     * what the lookups below see; host starts as an empty map.
     */
    constructor(
        callFactory: RequestFactory?, baseUrl: EndpointUrl?, converterFactories: List<*>?,
        callAdapterFactories: List<*>?, callbackExecutor: Executor?,
    ) {
        host = ConcurrentHashMap<Any, Any>()
        source = callFactory
        label = baseUrl
        entries = converterFactories
        storage = callAdapterFactories
        extra = callbackExecutor
    }

    /**
     * Returns nothing and reads no annotations: it requires a non-null type and casts each
     * converter entry, so an entry that is neither null nor a BodyConverterFactory throws
     * ClassCastException.
     */
    fun checkConverters(resolvedType: Type?, annotations: Array<out Annotation>?) {
        Objects.requireNonNull(resolvedType, "type == null")
        val converterFactory = entries as List<*>
        for (i in converterFactory.indices) {
            (converterFactory[i] as BodyConverterFactory?)?.javaClass
        }
    }

    fun getNextCallAdapter(returnType: Type?, annotations: Array<out Annotation>?): CallWrapper {
        Objects.requireNonNull(returnType, "returnType == null")
        Objects.requireNonNull(annotations, "annotations == null")
        val factories = storage as List<Any?>
        // indexOf gives -1 when the list holds no null, so the scan starts at 0; for [A, null, B,
        // C] it starts at 2 and A is never asked. Entries from start on are cast to a non-null
        // type, so a further null there throws instead of being skipped.
        var start = factories.indexOf(null) + 1
        val count = factories.size
        for (i in start until count) {
            // The first factory that returns non-null wins, so list order sets priority: with [B,
            // C] both able to adapt, C is never reached.
            val adapter = (factories[i] as CallWrapperFactory).create(returnType, annotations)
            if (adapter != null) {
                return adapter
            }
        }
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(returnType)
        builder.append(".\n  Tried:")
        val total = factories.size
        // Reuses start, so the message lists exactly the range that was scanned; factories before
        // the first null are left out here as well.
        while (start < total) {
            builder.append("\n   * ")
            builder.append((factories[start] as CallWrapperFactory).javaClass.name)
            start++
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun create(service: Class<*>): Any {
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // Breadth-first walk over the service and its super-interfaces, so a type parameter on any
        // ancestor is rejected, not just on the service itself. An interface reachable along two
        // paths is checked again, with the same result.
        val check = ArrayDeque<Class<*>>(1)
        check.add(service)
        while (!check.isEmpty()) {
            val candidate = check.removeFirst()
            if (candidate.typeParameters.size != 0) {
                val builder = StringBuilder("Type parameters are unsupported on ")
                builder.append(candidate.name)
                // For an Api that extends a generic pkg.Base, the message reads "Type parameters
                // are unsupported on pkg.Base which is an interface of Api"; for the service
                // itself the suffix is left off.
                if (candidate != service) {
                    builder.append(" which is an interface of ")
                    builder.append(service.name)
                }
                throw IllegalArgumentException(builder.toString())
            }
            Collections.addAll(check, *candidate.interfaces)
        }
        // The proxy lives in the service's own class loader and implements only that interface, so
        // every call on it is routed to ServiceInvocationHandler along with this client and the
        // service class.
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service), ServiceInvocationHandler(this, service))
    }

    fun getNextRequestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<out Annotation>?,
        methodAnnotations: Array<out Annotation>?,
    ): BodyConverter {
        Objects.requireNonNull(type, "type == null")
        Objects.requireNonNull(methodAnnotations, "methodAnnotations == null")
        val factories = entries as List<Any?>
        // Same scan and error listing as getNextCallAdapter, over the converter list; only the
        // type reaches the factory, and parameterAnnotations is neither checked nor passed on.
        var start = factories.indexOf(null) + 1
        val count = factories.size
        for (i in start until count) {
            val converter = (factories[i] as BodyConverterFactory).requestBodyConverter(type)
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder("Could not locate RequestBody converter for ")
        builder.append(type)
        builder.append(".\n  Tried:")
        val total = factories.size
        while (start < total) {
            builder.append("\n   * ")
            builder.append((factories[start] as BodyConverterFactory).javaClass.name)
            start++
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun getNextResponseBodyConverter(type: Type?, annotations: Array<out Annotation>?): BodyConverter {
        Objects.requireNonNull(type, "type == null")
        Objects.requireNonNull(annotations, "annotations == null")
        val factories = entries as List<Any?>
        var start = factories.indexOf(null) + 1
        val count = factories.size
        for (i in start until count) {
            // Unlike the request lookup, this passes the annotations and this client to the
            // factory, along with the type.
            val converter = (factories[i] as BodyConverterFactory).responseBodyConverter(type, annotations, this)
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder("Could not locate ResponseBody converter for ")
        builder.append(type)
        builder.append(".\n  Tried:")
        val total = factories.size
        while (start < total) {
            builder.append("\n   * ")
            builder.append((factories[start] as BodyConverterFactory).javaClass.name)
            start++
        }
        throw IllegalArgumentException(builder.toString())
    }
}
