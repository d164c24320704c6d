/*
 * Stand-in for React Native's device event module (see stubs/com/facebook/react/ReactNative.kt
 * for why): the emitter through which native modules send events to JS.
 */
package com.facebook.react.modules.core

class DeviceEventManagerModule {
	fun interface RCTDeviceEventEmitter {
		fun emit(eventName: String, data: Any?)
	}
}
