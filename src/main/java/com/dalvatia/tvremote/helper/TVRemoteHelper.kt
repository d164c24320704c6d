/*
 * Creates a new TVRemoteModule for the given context on every call.
 */
package com.dalvatia.tvremote.helper

import android.content.Context

object TVRemoteHelper {
  fun getModule(context: Context): TVRemoteModule {
    return TVRemoteModule(context)
  }
}
