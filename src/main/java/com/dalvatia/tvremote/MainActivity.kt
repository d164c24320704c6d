package com.dalvatia.tvremote

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalvatia.tvremote.utils.CONSTANTS
import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

	/**
	 * React Native loads the JS component registered under this name, so it must match the JS
	 * side's registration.
	 */
	override fun getMainComponentName(): String? {
		return "TVRemote"
	}

	override fun onStop() {
		super.onStop()
		// HelperModule listens for this and tells the TV that the app went to the background.
		LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(CONSTANTS.APP_GO_TO_BACKGROUND))
	}

}
