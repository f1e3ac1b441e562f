package com.zalnevia.module.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class EngineRegisterNetworkCallbackCallback1(private val ctx: Context) :
    ConnectivityManager.NetworkCallback() {

    override fun onLost(network: Network) {
        Engine.handler.post { runLost(ctx) }
    }

    /**
     * Records the transport of the changed non-VPN network and refreshes the
     * WiFi SSID; the engine update itself runs on the handler.
     */
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return
        // 1 = WiFi, 2 = cellular, 3 = other
        Engine.lastTransport = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            else -> 3
        }
        Engine.refreshSsid(ctx, Engine.lastTransport == 1)
        Engine.handler.post { runCapabilitiesChanged(ctx) }
    }

    companion object {
        fun runLost(ctx: Context) { onLostAction(ctx) }
        fun runCapabilitiesChanged(ctx: Context) { onCapabilitiesChangedAction(ctx) }

        private fun onLostAction(ctx: Context) {
            Engine.handleNetworkChanged()
            // Network state just changed — publish the updated runtime state.
            Engine.publishRuntime(ctx)
        }

        private fun onCapabilitiesChangedAction(ctx: Context) {
            Engine.handleNetworkChanged()
            Engine.publishRuntime(ctx)
        }
    }
}
