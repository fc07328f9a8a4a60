/*
 * Holds the bridge and remote configuration in one shared instance that other code reads through
 * getters. The fields are volatile, so a background thread reading them sees the values of the
 * latest init. RemoteConfig only carries the share host, share path and config host, each possibly
 * null.
 */
package com.sfsub.jsbridge

import android.app.Application

/**
 * The bridge's entry point. The app calls init once when it starts.
 */
class JsKit private constructor() {

    @Volatile
    private var bridgeConfig: BridgeConfig? = null

    @Volatile
    private var remoteConfig: RemoteConfig? = null

    /**
     * Each call overwrites both values, so passing a null remoteConfig clears one set earlier.
     */
    fun init(bridgeConfig: BridgeConfig, remoteConfig: RemoteConfig?) {
        this.bridgeConfig = bridgeConfig
        this.remoteConfig = remoteConfig
    }

    fun getBridgeConfig(): BridgeConfig? = bridgeConfig

    fun getRemoteConfig(): RemoteConfig? = remoteConfig

    companion object {
        val instance = JsKit()
    }
}

class BridgeConfig(val application: Application?)

class RemoteConfig(
    private val shareHost: String?,
    private val sharePath: String?,
    private val shareConfigHost: String?
) {
    fun getShareHost(): String? = shareHost

    fun getSharePath(): String? = sharePath

    fun getShareConfigHost(): String? = shareConfigHost
}
