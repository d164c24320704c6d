/*
 * Stand-in for React Native, the host that loads this app's native modules. Its bridge (JS engine,
 * native maps) ships only as Android binaries, so it can't run here. This does the host's part
 * alone: it builds the React context from the application's packages, creates their native
 * modules and marks the activity current. No JS runs; the README example and the tests play the
 * JS side. Only the members that the app and that JS side call are here.
 */
package com.facebook.react

import android.app.Application
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
	fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
	fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>
}

interface ReactApplication {
	val reactNativeHost: ReactNativeHost
}

abstract class ReactNativeHost(private val application: Application) {

	protected abstract fun getPackages(): List<ReactPackage>

	/**
	 * Built once, on first use, holding the native modules of every package.
	 */
	val reactContext: ReactApplicationContext by lazy {
		ReactApplicationContext(application).also { context ->
			getPackages().flatMap { it.createNativeModules(context) }.forEach(context::addNativeModule)
		}
	}
}

abstract class ReactActivity : AppCompatActivity() {

	/**
	 * The JS component that React Native would render; no JS runs here.
	 */
	protected open fun getMainComponentName(): String? = null

	lateinit var reactContext: ReactApplicationContext
		private set

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Here the context exists as soon as onCreate runs; React Native builds it in the
		// background later.
		reactContext = (application as ReactApplication).reactNativeHost.reactContext
		reactContext.currentActivity = this
	}
}
