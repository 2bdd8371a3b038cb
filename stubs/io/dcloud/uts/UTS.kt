// Stand-in for the uni-app runtime's UTS library (the runtime does not run here): the types and
// functions that the UTS plug-ins call, written from those calls and doing what their names say.
package io.dcloud.uts

/** A script array: an ArrayList whose length is a script number. */
open class UTSArray<E> : ArrayList<E>() {
  val length: Number
    get() = size

  fun push(vararg items: E): Number {
    addAll(items)
    return size
  }

  fun includes(item: E): Boolean = contains(item)
}

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }

/** The base of the objects that a plug-in hands to the page's script. */
open class UTSObject

/** Marks a field that the script always receives, never as null. */
annotation class JsonNotNull

/** A script function handed to the plug-in; the runtime implements invoke. */
abstract class UTSCallback {
  var fnJS: Any? = null

  abstract fun invoke(vararg args: Any?): Any?
}

object Math {
  fun floor(value: Number): Number = kotlin.math.floor(value.toDouble())

  fun min(vararg values: Number): Number = values.minOf { it.toDouble() }

  fun max(vararg values: Number): Number = values.maxOf { it.toDouble() }
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number = toDouble() + other.toDouble()

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

fun String.indexOf(searchString: String, position: Number = 0): Number =
  indexOf(searchString, position.toInt(), ignoreCase = false)

fun String.toLowerCase(): String = lowercase()
