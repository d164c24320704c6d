package com.dalvatia.tvremote.helper

import android.content.Context
import com.facebook.react.bridge.ReadableMap
import com.solverex.tvmobile.manager.SocketManager
import com.dalvatia.tvremote.manager.NsdManager
import java.io.IOException
import kotlin.text.Charsets

class TVRemoteModule(private val context: Context) {

  // <editor-fold desc="Constant">
  companion object {
    private const val SERVICE_TYPE = "_nsd._tcp."
    private const val SERVICE_NAME = "com.dalvatia."

    // 1 image;4 dpad;5 mouse;3 video; 6 tbx; 7 notice tv box;
    //8 alarm clock; 9 get params ; 10 pet; 11 link; 12:  app lock
    //13 mouse_2; 14 tv name; 15 Appstore
    const val IMAGE_TYPE: Byte = 0x01
    const val DPAD_TYPE: Byte = 0x04
    const val MOUSE_TYPE: Byte = 0x05
    const val KEYBOARD_TYPE: Byte = 0x06
    const val MOUSE_TYPE_2: Byte = 0x0D
    const val VIDEO_TYPE: Byte = 0x03
    const val SHOW_VIDEO_NOTICE_TYPE: Byte = 0x07
    const val ALARM_TYPE: Byte = 0x08
    const val GET_TYPE: Byte = 0x09
    const val PET_TYPE: Byte = 0x0A
    const val LINK_TYPE: Byte = 0x0B
    const val APP_LOCK_TYPE: Byte = 0x0C
    const val TV_NAME_TYPE: Byte = 0x0E
    const val APPSTORE_TYPE: Byte = 0x0F
  }
  // </editor-fold>

  // <editor-fold desc="Variables">
  private val nsdManager: NsdManager by lazy {
    NsdManager(context)
  }

  private val socketManager: SocketManager by lazy {
    SocketManager()
  }

  private val supportedVersion: Array<Int> = arrayOf(0, 1, 2)
  private var currentConnectSectionData: SocketSectionData? = null
  // </editor-fold>

  // <editor-fold desc="Connections">
  fun connect(ip: String, port: Int, version: Int, callback: (Boolean, Exception?) -> Unit) {
    // Only versions 0, 1 and 2 are accepted; any other version fails without opening a socket.
    if (supportedVersion.indexOf(version) >= 0) {
      socketManager.connect(ip, port) { isConnected, error ->
        if (isConnected) {
          // Stored only on success, so every send is a silent no-op until a connection succeeds.
          currentConnectSectionData = SocketSectionData(ip, port, version)
        }

        callback.invoke(isConnected, error)
      }
    } else {
      // The rejected version number becomes the exception text, for example "3".
      callback.invoke(false, TvNotCompatibleException(version.toString()))
    }
  }

  fun disconnect() {
    // Clearing the state makes later sends do nothing until connect succeeds again.
    socketManager.stop()
    currentConnectSectionData = null
  }

  fun stop() {
    socketManager.stop()
    currentConnectSectionData = null
  }

  // </editor-fold>

  // <editor-fold desc="Discovery">
  fun discovery(
    foundCallback: (NSDInfo) -> Unit,
    endCallback: () -> Unit
  ) {
    // Only services whose name starts with "com.dalvatia." are reported.
    nsdManager.discover(SERVICE_TYPE, { name -> name.startsWith(SERVICE_NAME) }, {
      // TXT record values arrive as raw bytes and are decoded as UTF-8 below; a missing key gives
      // null.
      val spRemoteBytes = it.metaData["spRemote"]
      val compatibleTVBoxVersion = it.metaData["cptbVersion"]
      val tvAppVersionBytes = it.metaData["tvAppVersion"]

      foundCallback.invoke(
        NSDInfo(
          it.name, it.ip, it.port,
          spRemoteBytes?.toString(Charsets.UTF_8).equals("1", true),
          compatibleTVBoxVersion?.toString(Charsets.UTF_8)?.toInt() ?: 0,
          tvAppVersionBytes?.toString(Charsets.UTF_8) ?: "old"
        )
      )
    }, endCallback)
  }
  // </editor-fold>

  // <editor-fold desc="Actions: Send data">
  private fun sendNumber(type: Byte, number: Int) {
    // Without a successful connect, nothing is sent and no error is raised.
    currentConnectSectionData?.let {
      try {
        val command = CommandBuilder.builder(it.version)
          .withType(type)
          .withIntegerContent(number)
          .build()

        // A null result from build is dropped quietly.
        if (command !== null) {
          socketManager.sendData(command)
        }
      } catch (ex: TvNotCompatibleException) {
        ex.printStackTrace()
      }
    }
  }

  @Throws(IOException::class)
  private fun sendNumber(ip: String, port: Int, type: Byte, number: Int) {
    // Even though ip and port are passed in, this still needs an existing connection for the
    // version; the data goes to the given address instead.
    currentConnectSectionData?.let {
      try {
        val command = CommandBuilder.builder(it.version)
          .withType(type)
          .withIntegerContent(number)
          .build()

        if (command !== null) {
          socketManager.sendData(ip, port, command)
        }
      } catch (ex: TvNotCompatibleException) {
        ex.printStackTrace()
      }
    }
  }

  private fun sendString(type: Byte, content: String) {
    currentConnectSectionData?.let {
      try {
        val command = CommandBuilder.builder(it.version)
          .withType(type)
          .withStringContent(content)
          .build()

        if (command !== null) {
          socketManager.sendData(command)
        }
      } catch (ex: TvNotCompatibleException) {
        ex.printStackTrace()
      }
    }
  }
  // </editor-fold>

  // <editor-fold desc="Action: Dpad">
  fun sendDpad(code: Int) {
    sendNumber(DPAD_TYPE, code)
  }
  // </editor-fold>

  // <editor-fold desc="Action: Send text">
  fun sendText(content: String) {
    sendString(KEYBOARD_TYPE, content)
  }
  // </editor-fold>

  // <editor-fold desc="Action: Send mouse">
  fun sendMouse(content: Int) {
    // Mouse input uses type 0x0D, not MOUSE_TYPE.
    sendNumber(MOUSE_TYPE_2, content)
  }
  // </editor-fold>

  // <editor-fold desc="Action: Cast media">
  fun requestCast(path: String, isVideo: Boolean) {
    sendString(if (isVideo) VIDEO_TYPE else IMAGE_TYPE, path)
  }
  // </editor-fold>

  // <editor-fold desc="Action: Show video notice on TV">
  fun sendVideoNotice() {
    sendNumber(SHOW_VIDEO_NOTICE_TYPE, 1)
  }
  // </editor-fold>

  // <editor-fold desc="Action: Server time">
  private fun sendGet(baseUrl: String, type: String) {
    sendString(GET_TYPE, "$type $baseUrl")
  }

  fun requestGetServerTime(accessPoint: String) {
    // Unlike the other callback URLs, this one keeps a trailing slash.
    sendGet("$accessPoint/time/", "tm")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Send alarm">
  fun sendAlarm(content: String) {
    sendString(ALARM_TYPE, content)
  }
  // </editor-fold>

  // <editor-fold desc="Action: Send pet video">
  fun sendPetVideo(video: ReadableMap) {
    val path: String? = if (video.hasKey("path")) video.getString("path") else null

    // A map without a "path" entry sends nothing.
    if (path !== null) {
      sendString(PET_TYPE, path)
    }
  }
  // </editor-fold>

  // <editor-fold desc="Action: Get parent mode info">
  fun getParentModeInfo(serverPath: String) {
    sendGet("$serverPath/pmInfo", "pm")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Get tv apps">
  fun getTvApps(serverPath: String) {
    val callbackURL = "$serverPath/listapp"
    // App-lock commands share type 0x0C and begin with a two-letter code: ls, po, ad, rm, pw or
    // os.
    sendString(APP_LOCK_TYPE, "ls $callbackURL")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Enable parent mode">
  fun enableParentMode(enable: Boolean) {
    sendString(APP_LOCK_TYPE, "po ${if (enable) "1" else "0"}")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Lock Tv app">
  fun lockApp(appid: String) {
    sendString(APP_LOCK_TYPE, "ad $appid")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Unlock Tv app">
  fun unlockApp(appid: String) {
    sendString(APP_LOCK_TYPE, "rm $appid")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Set app lock password">
  fun appLockPassword(password: String) {
    // The password is sent as plain text inside the payload.
    sendString(APP_LOCK_TYPE, "pw $password")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Get favorite links">
  fun getFavoriteLinks(serverPath: String) {
    sendGet("$serverPath/flinks", "fv")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Send link">
  fun sendLink(link: String) {
    // The leading digit picks the link action: "0" sends a link and "2" removes a favorite.
    sendString(LINK_TYPE, "0 $link")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Remove favorite link">
  fun removeFLink(link: String) {
    sendString(LINK_TYPE, "2 $link")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Change tv name">
  fun changeTVName(name: String) {
    sendString(TV_NAME_TYPE, name)
  }
  // </editor-fold>

  // <editor-fold desc="Action: Get bedtime setting info">
  fun getBedTimeInfo(serverPath: String) {
    sendGet("$serverPath/btInfo", "bt")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Enable bedtime">
  fun enableBedTime(enable: Boolean) {
    // Bedtime uses the alarm type with a payload of "0/1" to enable or "0/0" to disable.
    sendString(ALARM_TYPE, if (enable) "0/1" else "0/0")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Open tv usuage access setting">
  fun openTVUsageAccessSetting() {
    sendString(APP_LOCK_TYPE, "os os")
  }
  // </editor-fold>

  // <editor-fold desc="Action: Open updater">
  @Throws(IOException::class)
  fun openUpdate(ip: String, port: Int) {
    // Content 0 goes to the given ip and port, so a connected session is still needed to choose
    // the version.
    sendNumber(ip, port, APPSTORE_TYPE, 0)
  }
  // </editor-fold>
}
