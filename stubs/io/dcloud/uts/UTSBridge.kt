// Stand-in for the uni-app x UTS bridge (io.dcloud.uts.UTSBridge), written from the zwsc plug-ins' calls: a table
// of module dispatchers, native class instances kept for JS, and the JS <-> native value conversion the bridge does
// (JS object -> UTSJSONObject, array -> UTSArray, function -> UTSCallback, bytes -> ArrayBuffer; UTSObject -> object).
package io.dcloud.uts

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object UTSBridge {
    private val modules = ConcurrentHashMap<String, (Number, Array<Any?>) -> Any?>()
    private val instances = ConcurrentHashMap<Int, Any>()
    private val instanceIds = AtomicInteger()

    fun registerUTSMethod(moduleName: String, fn: (methodId: Number, params: Array<Any?>) -> Any?) {
        modules[moduleName] = fn
    }

    /** Keeps a native object for JS; JS holds the returned id and names it again for each instance call. */
    fun registerJavaScriptClassInstance(instance: Any): Any? {
        val id = instanceIds.incrementAndGet()
        instances[id] = instance
        return id
    }

    /** A page's call `module.method(args)`: [args] are JS values (Map, List, (List<Any?>) -> Unit, ByteArray...). */
    fun callMethod(moduleName: String, methodId: Number, vararg args: Any?): Any? =
        dispatch(moduleName, methodId, args.map { fromJS(it) })

    /** A page's call of an instance method: the instance goes first, as the registers expect. */
    fun callInstanceMethod(moduleName: String, methodId: Number, instanceId: Number, vararg args: Any?): Any? {
        val instance = instances[instanceId.toInt()] ?: throw UTSError("no instance $instanceId")
        return dispatch(moduleName, methodId, listOf<Any?>(instance) + args.map { fromJS(it) })
    }

    private fun dispatch(moduleName: String, methodId: Number, params: List<Any?>): Any? {
        val fn = modules[moduleName] ?: throw UTSError("module $moduleName is not registered")
        return toJS(fn(methodId, params.toTypedArray()))
    }

    @Suppress("UNCHECKED_CAST")
    internal fun fromJS(value: Any?): Any? = when (value) {
        is kotlin.collections.Map<*, *> -> UTSJSONObject().also { o -> value.forEach { (k, v) -> o[k.toString()] = fromJS(v) } }
        is List<*> -> UTSArray<Any?>().also { a -> value.forEach { a.add(fromJS(it)) } }
        is Function1<*, *> -> UTSCallback(value as (List<Any?>) -> Unit)
        is ByteArray -> ArrayBuffer(value.size).also { value.copyInto(it.bytes) }
        is Number -> jsNumber(value.toDouble())
        else -> value
    }

    internal fun toJS(value: Any?): Any? = when (value) {
        null, is Unit -> null
        is UTSObject -> UTSJSONObject().also { o -> fieldsOf(value.javaClass).forEach { f -> o[f.name] = toJS(f.get(value)) } }
        is List<*> -> UTSArray<Any?>().also { a -> value.forEach { a.add(toJS(it)) } }
        is Number -> jsNumber(value.toDouble())
        else -> value
    }

    private fun fieldsOf(type: Class<*>): List<java.lang.reflect.Field> {
        if (type == UTSObject::class.java || type == Any::class.java) return emptyList()
        return fieldsOf(type.superclass) + type.declaredFields.filter {
            !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.isSynthetic
        }.onEach { it.isAccessible = true }
    }
}

/** JSON.stringify of a JS value (an ArrayBuffer shows its bytes). */
internal fun jsonText(value: Any?): String = when (value) {
    // Strings escape only backslash, quote and newline, so a tab or carriage return stays raw
    // where JSON.stringify writes \t or \r. NaN and Infinity come out as such, where
    // JSON.stringify writes null.
    null -> "null"
    is String -> "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
    is Number -> value.toString(10)
    is Boolean -> value.toString()
    is UTSJSONObject -> value.keys().joinToString(",", "{", "}") { jsonText(it) + ":" + jsonText(value[it]) }
    is List<*> -> value.joinToString(",", "[", "]") { jsonText(it) }
    is ArrayBuffer -> value.bytes.joinToString(",", "[", "]") { (it.toInt() and 0xff).toString() }
    else -> jsonText(value.toString())
}
