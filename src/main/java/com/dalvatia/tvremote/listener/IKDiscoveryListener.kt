/*
 * Resolves services found by an NsdManager discovery one at a time. Each found service is queued,
 * and the next resolve starts only after the previous one reports success or failure. Each
 * successful result reaches callback as NsdInfo, while failed resolves are skipped. endCallback
 * runs once discovery stops.
 */
package com.dalvatia.tvremote.listener

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.dalvatia.tvremote.utils.NsdInfo
import com.dalvatia.tvremote.utils.dgLog
import java.util.LinkedList

class IKDiscoveryListener(private val type: String, private val manager: NsdManager,
                          private val callback: (info: NsdInfo) -> Unit,
                          private val endCallback: () -> Unit)
    : NsdManager.DiscoveryListener {

    /**
     * Found services wait here in arrival order until the running resolve finishes.
     */
    private val pendingInfoObjects = LinkedList<NsdServiceInfo>()
    /**
     * True from a resolveService call until its listener answers, so a second resolve is not
     * started meanwhile.
     */
    private var isResolving = false
    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        dgLog("onStartDiscoveryFailed")
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        dgLog("onStopDiscoveryFailed")
    }

    override fun onDiscoveryStarted(serviceType: String) {
        dgLog("onDiscoveryStarted")
    }

    override fun onDiscoveryStopped(serviceType: String) {
        dgLog("onDiscoveryStopped")
        endCallback()
    }

    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        dgLog("onServiceFound: ${serviceInfo.serviceName}")
        pendingInfoObjects.add(serviceInfo)
        resolve()
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
        dgLog("onServiceLost")
    }

    private fun resolve() {
        if (isResolving) {
            return
        }
        isResolving = true
        // The flag is reset on an empty queue, so the next found service can start a resolve
        // again.
        if (pendingInfoObjects.isEmpty()) {
            isResolving = false
            return
        }
        val pollInfo = pendingInfoObjects.poll()
        manager.resolveService(pollInfo, IKResolveListener { info ->
            info?.also { callback(it) }
            dgLog("IKDiscoveryListener resolve $isResolving")
            // The flag is cleared before the recursive call so resolve can take the next queued
            // service. An empty queue ends the chain.
            isResolving = false
            resolve()
        })

    }
}
