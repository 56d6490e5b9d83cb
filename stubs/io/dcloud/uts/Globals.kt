// Stand-in for the uni-app x UTS runtime globals (io.dcloud.uts), written from the zwsc plug-ins' calls: console,
// Date.now, Math, setTimeout/clearTimeout (callbacks on the main thread, callable from any thread), the JS number
// operators on kotlin.Number, Number.toString(radix) and String.indexOf.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.text.indexOf as ktIndexOf

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}

class Date {
    companion object {
        fun now(): Number = System.currentTimeMillis()
    }
}

object Math {
    fun floor(x: Number): Number = jsNumber(kotlin.math.floor(x.toDouble()))

    fun round(x: Number): Number = jsNumber(kotlin.math.floor(x.toDouble() + 0.5))
}

private val timers = ConcurrentHashMap<Int, Runnable>()
private val timerIds = AtomicInteger()

/** Runs [callback] once after [timeout] ms on the main thread; the id is never -1. */
fun setTimeout(callback: () -> Unit, timeout: Number = 0): Number {
    val id = timerIds.incrementAndGet()
    val task = Runnable { if (timers.remove(id) != null) callback() }
    timers[id] = task
    Handler(Looper.getMainLooper()).postDelayed(task, timeout.toLong())
    return id
}

fun clearTimeout(id: Number?) {
    if (id == null) return
    val task = timers.remove(id.toInt()) ?: return
    Handler(Looper.getMainLooper()).removeCallbacks(task)
}

/** A JS number as the narrowest of Int, Long and Double that holds it. */
internal fun jsNumber(d: Double): Number = when {
    d == kotlin.math.floor(d) && d >= Int.MIN_VALUE && d <= Int.MAX_VALUE -> d.toInt()
    d == kotlin.math.floor(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE -> d.toLong()
    else -> d
}

private fun isIntegral(n: Number) = n is Int || n is Long || n is Short || n is Byte

private fun jsOp(a: Number, b: Number, longOp: (Long, Long) -> Long, doubleOp: (Double, Double) -> Double): Number =
    if (isIntegral(a) && isIntegral(b)) {
        // Integral operands are combined as Long, so Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE
        // here, where a JS number would turn into floating point instead.
        val r = longOp(a.toLong(), b.toLong())
        if (r >= Int.MIN_VALUE && r <= Int.MAX_VALUE) r.toInt() else r
    } else jsNumber(doubleOp(a.toDouble(), b.toDouble()))

fun numberEquals(a: Number, b: Number): Boolean =
    if (isIntegral(a) && isIntegral(b)) a.toLong() == b.toLong() else a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int =
    if (isIntegral(this) && isIntegral(other)) this.toLong().compareTo(other.toLong())
    else this.toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number = jsOp(this, other, { x, y -> x + y }, { x, y -> x + y })

operator fun Number.minus(other: Number): Number = jsOp(this, other, { x, y -> x - y }, { x, y -> x - y })

operator fun Number.times(other: Number): Number = jsOp(this, other, { x, y -> x * y }, { x, y -> x * y })

/** JS division is floating: 7 / 2 is 3.5. */
operator fun Number.div(other: Number): Number = jsNumber(this.toDouble() / other.toDouble())

operator fun Number.inc(): Number = this + 1

/** JS Number.prototype.toString(radix): an integral value prints without ".0". */
fun Number.toString(radix: Number): String {
    val n = if (isIntegral(this)) this else jsNumber(this.toDouble())
    // A fractional value prints in base ten whatever the radix, so 0.5 with radix 2 gives "0.5"
    // here where JS gives "0.1". An integral value past Long range stays a Double and prints as
    // "1.0E20" rather than JS's "100000000000000000000".
    return if (isIntegral(n)) java.lang.Long.toString(n.toLong(), radix.toInt()) else n.toString()
}

/** JS String.prototype.indexOf: -1 when absent. */
fun String.indexOf(searchString: String, position: Number = 0): Number =
    ktIndexOf(searchString, position.toInt())
