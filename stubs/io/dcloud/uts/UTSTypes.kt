// Stand-in for the uni-app x UTS runtime value types (io.dcloud.uts), written from the zwsc plug-ins' calls:
// the JS-style object, array, JSON object, callback handle, error, Map and byte buffers that cross the bridge.
package io.dcloud.uts

/** Base of the plug-ins' option and result classes; the bridge hands its fields to JS as a plain object. */
open class UTSObject

/** Marks a field that JS must always give; a marker only. */
annotation class JsonNotNull

/** A JS array: an ordered, growable list. */
class UTSArray<T>() : ArrayList<T>() {
    val length: Number get() = size

    fun push(item: T): Number {
        add(item)
        return size
    }

    operator fun get(index: Number): T = get(index.toInt())

    fun join(separator: String): String = joinToString(separator)

    companion object {
        fun <T> from(arrayLike: Collection<*>, mapFn: (Any?, Number) -> T): UTSArray<T> {
            val out = UTSArray<T>()
            arrayLike.forEachIndexed { i, v -> out.add(mapFn(v, i)) }
            return out
        }
    }
}

/** Array literal `[a, b]`. */
fun <T> _uA(vararg items: T): UTSArray<T> {
    val out = UTSArray<T>()
    out.addAll(items)
    return out
}

/** A plain JS object: string keys, a missing key reads as null. */
open class UTSJSONObject {
    private val props = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = props[key]

    operator fun set(key: String, value: Any?) {
        props[key] = value
    }

    fun hasOwnProperty(key: String): Boolean = props.containsKey(key)

    internal fun keys(): Set<String> = props.keys

    override fun toString(): String = jsonText(this)
}

/** A JS function handed to native code; [fnJS] is a free slot where a register caches its Kotlin wrapper. */
open class UTSCallback(private val jsFunction: (List<Any?>) -> Unit) {
    var fnJS: Any? = null

    fun invoke(vararg args: Any?) {
        jsFunction(args.map { UTSBridge.toJS(it) })
    }
}

open class UTSError(message: String) : Exception(message)

/** A JS Map: insertion order, SameValueZero keys (1 and 1.0 are one key), safe to use from any thread. */
class Map<K, V> {
    private val entries = LinkedHashMap<Any?, Pair<K, V>>()

    val size: Int get() = synchronized(entries) { entries.size }

    fun get(key: K): V? = synchronized(entries) { entries[mapKey(key)]?.second }

    fun set(key: K, value: V): Map<K, V> {
        synchronized(entries) { entries[mapKey(key)] = Pair(key, value) }
        return this
    }

    fun delete(key: K): Boolean = synchronized(entries) { entries.remove(mapKey(key)) != null }

    fun forEach(callback: (V, K) -> Unit) {
        val snapshot = synchronized(entries) { ArrayList(entries.values) }
        for (e in snapshot) callback(e.second, e.first)
    }

    private fun mapKey(key: Any?): Any? = if (key is Number) jsNumber(key.toDouble()) else key
}

/** JS ArrayBuffer: a fixed run of bytes. */
class ArrayBuffer(byteLength: Number) {
    internal val bytes = ByteArray(byteLength.toInt())
}

/** JS Uint8Array: an unsigned byte view over an ArrayBuffer (values stored modulo 256). */
class Uint8Array {
    val buffer: ArrayBuffer

    constructor(length: Int) {
        buffer = ArrayBuffer(length)
    }

    constructor(buffer: ArrayBuffer) {
        this.buffer = buffer
    }

    val length: Number get() = buffer.bytes.size

    operator fun get(index: Int): Number = buffer.bytes[index].toInt() and 0xff

    operator fun set(index: Int, value: Int) {
        buffer.bytes[index] = value.toByte()
    }
}
