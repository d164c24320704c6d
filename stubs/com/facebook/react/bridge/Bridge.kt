/*
 * Stand-in for React Native's bridge (see stubs/com/facebook/react/ReactNative.kt for why). The
 * React context holds the native modules by name, as JS finds them, and hands each event that a
 * module emits to the JS side's listeners. Maps and arrays really hold what is put in them.
 */
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

import java.util.concurrent.CopyOnWriteArrayList

interface NativeModule {
	fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule {
	open fun getConstants(): Map<String, Any>? = null
}

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod

fun interface Callback {
	fun invoke(vararg args: Any?)
}

interface Promise {
	fun resolve(value: Any?)
	fun reject(throwable: Throwable)
}

class ReactApplicationContext(base: Context) : ContextWrapper(base.applicationContext) {

	var currentActivity: Activity? = null
	private val nativeModules = LinkedHashMap<String, NativeModule>()

	/**
	 * The JS side: each listener gets every event that a native module emits.
	 */
	val jsEventListeners = CopyOnWriteArrayList<RCTDeviceEventEmitter>()
	private val eventEmitter = RCTDeviceEventEmitter { name, data -> jsEventListeners.forEach { it.emit(name, data) } }

	fun addNativeModule(module: NativeModule) {
		nativeModules[module.getName()] = module
	}

	fun getNativeModule(name: String): NativeModule? = nativeModules[name]

	/**
	 * Any type but RCTDeviceEventEmitter throws ClassCastException here, while React Native
	 * returns a proxy for each JS module interface.
	 */
	fun <T> getJSModule(type: Class<T>): T = type.cast(eventEmitter)
}

interface ReadableMap {
	fun getString(name: String): String?
	fun hasKey(name: String): Boolean
	fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
	fun putString(key: String, value: String?)
	fun putInt(key: String, value: Int)
	fun putDouble(key: String, value: Double)
	fun putBoolean(key: String, value: Boolean)
	fun putArray(key: String, value: WritableArray?)
}

interface WritableArray {
	fun pushString(value: String?)
	fun pushMap(map: WritableMap?)
	fun toArrayList(): ArrayList<Any?>
}

object Arguments {
	@JvmStatic
	fun createMap(): WritableMap = ArgumentMap()

	@JvmStatic
	fun createArray(): WritableArray = ArgumentArray()
}

/**
 * Nested maps and arrays become plain ones, as JS would see them.
 */
private fun plain(value: Any?): Any? = when (value) {
	is ReadableMap -> value.toHashMap()
	is WritableArray -> value.toArrayList()
	else -> value
}

private class ArgumentMap : WritableMap {
	private val values = LinkedHashMap<String, Any?>()

	// A missing key throws, as React Native's maps do.
	override fun getString(name: String) = values.getValue(name) as String?
	override fun hasKey(name: String) = values.containsKey(name)
	override fun toHashMap() = HashMap(values.mapValues { plain(it.value) })
	override fun putString(key: String, value: String?) = values.set(key, value)
	override fun putInt(key: String, value: Int) = values.set(key, value)
	override fun putDouble(key: String, value: Double) = values.set(key, value)
	override fun putBoolean(key: String, value: Boolean) = values.set(key, value)
	override fun putArray(key: String, value: WritableArray?) = values.set(key, value)
}

private class ArgumentArray : WritableArray {
	private val values = ArrayList<Any?>()

	override fun pushString(value: String?) {
		values.add(value)
	}

	override fun pushMap(map: WritableMap?) {
		values.add(map)
	}

	override fun toArrayList() = ArrayList(values.map(::plain))
}
