/*
 * Exposes TV remote-control operations to React Native JavaScript as a native module named
 * TVSurfModule. Most methods forward straight to a shared TVRemoteModule. Requests that fetch data
 * from the TV also pass the accessPoint of a local AsyncHttpServer. Media queries go to a
 * MediaContentResolver, which settles a Promise. Discovery results reach JavaScript as device
 * events, and an in-app background broadcast triggers a video notice on the TV module.
 */
package com.dalvatia.tvremote.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.WindowManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.dalvatia.tvremote.http.AsyncHttpServer
import com.dalvatia.tvremote.manager.MediaContentResolver
import com.dalvatia.tvremote.utils.CONSTANTS

import java.io.IOException

/**
 * Values equal Android's KeyEvent codes (KEYCODE_DPAD_UP is 19, KEYCODE_BACK is 4, KEYCODE_HOME is
 * 3). getConstants exposes them so JavaScript passes these numbers to pressDpad.
 */
const val DPAD_BUTTON_TOP = 19
const val DPAD_BUTTON_BOTTOM = 20
const val DPAD_BUTTON_LEFT = 21
const val DPAD_BUTTON_RIGHT = 22
const val DPAD_BUTTON_CENTER = 23
const val DPAD_BUTTON_VOLUME_UP = 24
const val DPAD_BUTTON_VOLUME_DOWN = 25
const val DPAD_BUTTON_POWER = 26
const val DPAD_BUTTON_BACK = 4
const val DPAD_BUTTON_HOME = 3

class HelperModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Collaborators are built lazily on first use, so constructing the module neither creates the
     * HTTP server nor looks up the TV module. In this class the server is started in discovery,
     * while other methods only read its accessPoint.
     */
    private val httpServer: AsyncHttpServer by lazy { AsyncHttpServer(reactContext) }
    private val mediaContentResolver: MediaContentResolver by lazy { MediaContentResolver() }
    /**
     * The first access may come from the background broadcast rather than from a JavaScript call.
     */
    private val tvRemoteModule: TVRemoteModule by lazy { TVRemoteHelper.getModule(reactContext) }
    private val eventEmitter by lazy { reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) }

    /**
     * Registered in init with the process-local broadcast manager, so only in-app broadcasts with
     * the APP_GO_TO_BACKGROUND action reach it. The context and intent are not used.
     */
    private val appGoToBackgroundReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            tvRemoteModule.sendVideoNotice()
        }
    }

    init {
        val instance = LocalBroadcastManager.getInstance(reactContext.applicationContext)
        val filter = IntentFilter()
        filter.addAction(CONSTANTS.APP_GO_TO_BACKGROUND)
        instance.registerReceiver(appGoToBackgroundReceiver, filter)
    }

    /**
     * Starts the HTTP server with the JS event emitter, stops the TV module and then scans. Each
     * TV found is emitted as a FOUND_TV_INFO event, and endCallback runs when the end lambda
     * fires. A React Native Callback may be invoked only once, so that lambda must fire at most
     * once per call.
     */
    @ReactMethod
    fun discovery(endCallback: Callback) {
        httpServer.start(eventEmitter)
        tvRemoteModule.stop()

        tvRemoteModule.discovery(
            {
                with(Arguments.createMap()) {
                    // Strips the package prefix, e.g. "com.dalvatia.livingroom" becomes
                    // "livingroom"; every occurrence is removed, not just a leading one.
                    putString("name", it.name.replace("com.dalvatia.", ""))
                    putString("ip", it.ip)
                    putString("tvAppVersion", it.tvAppVersion)
                    putInt("port", it.port)
                    putInt("compatibleVersion", it.compatibleVersion)
                    putBoolean("supportRemoteControl", it.isSupportRemoteControl)
                    eventEmitter.emit(FOUND_TV_INFO, this)
                }
            }
        ) {
            endCallback.invoke()
        }
    }

    /**
     * Resolves true on success. Otherwise it rejects with the reported error, or with an
     * IOException naming ip:port when none was given.
     */
    @ReactMethod
    fun connect(ip: String, port: Int, version: Int, promise: Promise) {
        tvRemoteModule.connect(ip, port, version) { connected, e ->
            if (connected) {
                promise.resolve(true)
            } else {
                promise.reject(e ?: IOException("can not connect to $ip:$port"))
            }
        }
    }

    @ReactMethod
    fun disconnect() {
        tvRemoteModule.disconnect()
    }

    @ReactMethod
    fun pressDpad(code: Int) {
        tvRemoteModule.sendDpad(code)
    }

    @ReactMethod
    fun sendText(content: String) {
        tvRemoteModule.sendText(content)
    }

    @ReactMethod
    fun sendMouse(content: Int) {
        tvRemoteModule.sendMouse(content)
    }

    @ReactMethod
    fun requestCast(path: String, isVideo: Boolean) {
        tvRemoteModule.requestCast(path, isVideo)
    }

    /**
     * Hands the keyword and the server's accessPoint to the resolver, which settles the promise.
     */
    @ReactMethod
    fun getMediaContent(kw: String, from: Int, to: Int, promise: Promise) {
        mediaContentResolver.next(kw, httpServer.accessPoint, promise)
    }

    /**
     * Window flags are changed on the UI thread because React methods run on a background thread.
     * Nothing happens when no activity is attached.
     */
    @ReactMethod
    fun keepAwake() {
        reactContext.currentActivity?.apply {
            runOnUiThread { window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
        }
    }

    /**
     * Clears the flag set by keepAwake, under the same UI-thread and no-activity rules.
     */
    @ReactMethod
    fun releaseAwake() {
        reactContext.currentActivity?.apply {
            runOnUiThread { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
        }
    }

    @ReactMethod
    fun sendAlarm(content: String) {
        tvRemoteModule.sendAlarm(content)
    }

    @ReactMethod
    fun getServerTime() {
        tvRemoteModule.requestGetServerTime(httpServer.accessPoint)
    }

    @ReactMethod
    fun getAllVideos(from: Int, to: Int, promise: Promise) {
        mediaContentResolver.nextVideo(httpServer.accessPoint, promise)
    }

    @ReactMethod
    fun sendPetVideo(video: ReadableMap) {
        tvRemoteModule.sendPetVideo(video)
    }

    /**
     * Opens the system Settings screen from the current activity, and does nothing if there is
     * none.
     */
    @ReactMethod
    fun openSettings() {
        reactContext.currentActivity?.apply {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    @ReactMethod
    fun getParentModeInfo() {
        tvRemoteModule.getParentModeInfo(httpServer.accessPoint)
    }

    /**
     * Reading accessPoint here creates the server if it does not exist yet.
     */
    @ReactMethod
    fun getServerPath(promise: Promise) {
        promise.resolve(httpServer.accessPoint)
    }

    @ReactMethod
    fun getTVApps(callback: Callback) {
        tvRemoteModule.getTvApps(httpServer.accessPoint)
    }

    @ReactMethod
    fun enableParentMode(enable: Boolean) {
        tvRemoteModule.enableParentMode(enable)
    }

    @ReactMethod
    fun lockApp(appid: String) {
        tvRemoteModule.lockApp(appid)
    }

    @ReactMethod
    fun unlockApp(appid: String) {
        tvRemoteModule.unlockApp(appid)
    }

    @ReactMethod
    fun appLockPassword(password: String) {
        tvRemoteModule.appLockPassword(password)
    }

    @ReactMethod
    fun getFavoriteLinks() {
        tvRemoteModule.getFavoriteLinks(httpServer.accessPoint)
    }

    @ReactMethod
    fun removeFavoriteLink(link: String) {
        tvRemoteModule.removeFLink(link)
    }

    @ReactMethod
    fun sendLink(link: String) {
        tvRemoteModule.sendLink(link)
    }

    @ReactMethod
    fun changeTVName(name: String) {
        tvRemoteModule.changeTVName(name)
    }

    @ReactMethod
    fun getBedTimeInfo() {
        tvRemoteModule.getBedTimeInfo(httpServer.accessPoint)
    }

    @ReactMethod
    fun openTVUsageAccessSetting() {
        tvRemoteModule.openTVUsageAccessSetting()
    }

    @ReactMethod
    fun enableBedTime(enable: Boolean) {
        tvRemoteModule.enableBedTime(enable)
    }

    /**
     * The Throws annotation only declares IOException for Java callers. The call is forwarded
     * unchanged.
     */
    @ReactMethod
    @Throws(IOException::class)
    fun openUpdate(ip: String, port: Int) {
        tvRemoteModule.openUpdate(ip, port)
    }

    /**
     * JavaScript looks up this module by this name, not by the class name.
     */
    override fun getName(): String {
        return "TVSurfModule"
    }

    /**
     * Each event name maps to itself, so JavaScript can subscribe with the exact string that is
     * emitted. Each DPAD name maps to its key code.
     */
    override fun getConstants(): Map<String, Any>? {
        return mapOf(
            GET_BED_TIME_INFO_COMPLETED to GET_BED_TIME_INFO_COMPLETED,
            GET_FAVORITE_LINKS_COMPLETED to GET_FAVORITE_LINKS_COMPLETED,
            TV_APPS_INFO_COMPLETED to TV_APPS_INFO_COMPLETED,
            GET_PARENT_MODE_INFO_COMPLETED to GET_PARENT_MODE_INFO_COMPLETED,
            PET_VIDEO_SYNC_COMPLETED to PET_VIDEO_SYNC_COMPLETED,
            FOUND_TV_INFO to FOUND_TV_INFO,
            SERVER_TIME_CALLBACK to SERVER_TIME_CALLBACK,

            "DPAD_BUTTON_TOP" to DPAD_BUTTON_TOP,
            "DPAD_BUTTON_BOTTOM" to DPAD_BUTTON_BOTTOM,
            "DPAD_BUTTON_LEFT" to DPAD_BUTTON_LEFT,
            "DPAD_BUTTON_RIGHT" to DPAD_BUTTON_RIGHT,
            "DPAD_BUTTON_CENTER" to DPAD_BUTTON_CENTER,
            "DPAD_BUTTON_VOLUME_UP" to DPAD_BUTTON_VOLUME_UP,
            "DPAD_BUTTON_VOLUME_DOWN" to DPAD_BUTTON_VOLUME_DOWN,
            "DPAD_BUTTON_POWER" to DPAD_BUTTON_POWER,
            "DPAD_BUTTON_BACK" to DPAD_BUTTON_BACK,
            "DPAD_BUTTON_HOME" to DPAD_BUTTON_HOME
        )
    }

    /**
     * Changing one of these values changes the event name that JavaScript must listen for.
     */
    companion object {
        private const val FOUND_TV_INFO = "FOUND_TV_INFO"
        private const val SERVER_TIME_CALLBACK = "SERVER_TIME_CALLBACK"
        private const val GET_FAVORITE_LINKS_COMPLETED = "GET_FAVORITE_LINKS_COMPLETED"
        private const val PET_VIDEO_SYNC_COMPLETED = "PET_VIDEO_SYNC_COMPLETED"
        private const val GET_BED_TIME_INFO_COMPLETED = "GET_BED_TIME_INFO_COMPLETED"
        private const val GET_PARENT_MODE_INFO_COMPLETED = "GET_PARENT_MODE_INFO_COMPLETED"
        private const val TV_APPS_INFO_COMPLETED = "TV_APPS_INFO_COMPLETED"
    }
}
