/*
 * Turns NsdManager resolve results into one callback. A resolved service becomes NsdInfo with its
 * name, host address, port and attributes, and a failure passes null, so the caller gets an answer
 * either way.
 */
package com.dalvatia.tvremote.listener

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.dalvatia.tvremote.utils.NsdInfo
import com.dalvatia.tvremote.utils.dgLog

class IKResolveListener(private val callback: ((info: NsdInfo?) -> Unit)?) : NsdManager.ResolveListener {

    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        dgLog("Resolve failed: $errorCode")
        callback?.invoke(null)
    }

    override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
        dgLog("Resolve Succeeded. $serviceInfo")
        callback?.invoke(NsdInfo(serviceInfo.serviceName, serviceInfo.host.hostAddress, serviceInfo.port, serviceInfo.attributes))
    }

}
