package com.dalvatia.tvremote.manager

import android.content.Context
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import com.dalvatia.tvremote.listener.IKDiscoveryListener
import com.dalvatia.tvremote.listener.RegistrationListener
import com.dalvatia.tvremote.utils.NsdInfo
import com.dalvatia.tvremote.utils.dgLog
import com.dalvatia.tvremote.utils.getIpAddress

/**
 * The wrapper of the system NsdManager, providing functions to support network service discovery over MDNS
 */
class NsdManager(private val context: Context) {
    /**
     * The timeout is in milliseconds, so 5000 means discovery stops five seconds after it starts.
     */
    companion object {
        /**
         * The predefined timeout for discovery
         */
        private const val TIMEOUT = 5000L
    }

    /**
     * Get the system range NsdManager, which is a system service
     */
    private val systemNsdManager: android.net.nsd.NsdManager by lazy {
        // The system service is only looked up on first use, so building this wrapper costs
        // nothing until discovery or registration begins.
        context.getSystemService(Context.NSD_SERVICE) as android.net.nsd.NsdManager
    }

    /**
     * Discover the specified type of NsdServiceInfo within the local network. The discovery would timeout after 5 seconds
     *
     * @param type The NsdServiceInfo that would be discovered
     * @param foundCallback The callback when the NsdServiceInfo has been discovered
     * @param endCallback The callback when the NsdServiceInfo discovery finished
     */
    fun discover(type: String, validation: ((String) -> Boolean)? = null, foundCallback: (NsdInfo) -> Unit, endCallback: () -> Unit) {
        // Services whose IP matches this device's own address are dropped, so the device never
        // finds itself, and the name check runs only on remote hits.
        val discoveryListener = IKDiscoveryListener(type, systemNsdManager, { info ->
            // do not care of the one of it's own
            val isLocalIp = context.getIpAddress().equals(info.ip, true)
            dgLog("IKDiscoveryListener discover with name ${info.name}")

            if (!isLocalIp) {
                if (validation == null || validation(info.name)) {
                    foundCallback(info)
                }
            }
        }) { endCallback() }
        systemNsdManager.discoverServices(type, android.net.nsd.NsdManager.PROTOCOL_DNS_SD, discoveryListener)

        // Handler() binds to the calling thread's Looper, so discover must be called on a thread
        // that has one, such as the main thread.
        Handler().postDelayed({ stop(discoveryListener) }, TIMEOUT)
    }

    /**
     * Stop the discovery with the specified discovery listener
     *
     * @param listener The discovery listener to be stopped
     */
    fun stop(listener: IKDiscoveryListener) {
        // Stopping a listener that has already stopped, or was never started, throws. The
        // scheduled stop can race with other teardown, so the error is only printed.
        try {
            systemNsdManager.stopServiceDiscovery(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Expose the service with specified information and corresponding registrationListner if no Throwable thrown
     *
     * @param name The name of the service to be registered
     * @param type The type of the service to be registered
     * @param availablePort The port of the service to be registered
     * @param attributes The attributes of the service to be registered, may be null
     */
    fun register(name: String, type: String, attributes: Map<String, String>?, availablePort: Int, registrationListener: RegistrationListener) {
        val serviceInfo = NsdServiceInfo()
        serviceInfo.serviceName = name
        serviceInfo.serviceType = type
        serviceInfo.port = availablePort

        // A null attributes map registers the service without TXT records.
        attributes?.forEach {
            serviceInfo.setAttribute(it.key, it.value)
        }

        // The same listener cannot be registered twice at once. Pass it to unregister before
        // reusing it.
        systemNsdManager.registerService(serviceInfo, android.net.nsd.NsdManager.PROTOCOL_DNS_SD, registrationListener)
    }

    /**
     * Un-Expose the service with the specified regisrationListener
     * @param registrationListener The registrationListener of the service to be un-exposed
     */
    fun unregister(registrationListener: RegistrationListener) {
        // The system throws IllegalArgumentException when the listener is not registered, so
        // calling unregister more than once is harmless.
        try {
            systemNsdManager.unregisterService(registrationListener)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
