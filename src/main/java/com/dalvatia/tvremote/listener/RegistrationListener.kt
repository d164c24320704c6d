/*
 * Receives NsdManager service registration and unregistration outcomes and only logs them. Nothing
 * is retried or reported to callers.
 */
package com.dalvatia.tvremote.listener

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.dalvatia.tvremote.utils.dgLog

class RegistrationListener : NsdManager.RegistrationListener {
    override fun onUnregistrationFailed(arg: NsdServiceInfo?, errorCode: Int) {
        dgLog("onUnregistrationFailed")
    }

    override fun onServiceUnregistered(arg: NsdServiceInfo?) {
        dgLog("onServiceUnregistered")
    }

    override fun onRegistrationFailed(arg: NsdServiceInfo?, errorCode: Int) {
        // Only this failure logs its error code; the unregistration failure code is not logged.
        dgLog("onRegistrationFailed: $errorCode")
    }

    override fun onServiceRegistered(arg: NsdServiceInfo?) {
        dgLog("onServiceRegistered")
    }

}
