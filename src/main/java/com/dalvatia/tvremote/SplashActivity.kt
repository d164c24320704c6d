/*
 * Shows the splash screen for one second, then opens MainActivity and closes itself.
 */
package com.dalvatia.tvremote

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

	@SuppressLint("SourceLockedOrientationActivity")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Handler().postDelayed({
			startActivity(Intent(this@SplashActivity, MainActivity::class.java))
			// finish() takes the splash off the back stack, so Back from MainActivity does not
			// return here.
			finish()
		}, 1000)
	}

}
