/*
 * Loads the scene config into cachedConfig in two steps. First, an IO coroutine reads the JSON
 * cached in the scene_config file. Then, if a remote config exists, a second coroutine waits for
 * that read and requests the config from the share config host with the package and share
 * parameters. It writes the parsed result to the file, and only after that publishes it and calls
 * the listener. Both coroutines run in GlobalScope, so no caller can cancel them.
 */
package app.jsbridge.share

import android.util.Log
import com.sfsub.jsbridge.JsKit
import com.sfsub.jsbridge.model.SceneConfigInfo
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * JS 桥配置拉取与缓存。
 */
object ShareConfigFetcher {

    /**
     * Both coroutines write this field and other threads read it. After a failed write or a failed
     * parse, it keeps whatever the cache read left, which may be null.
     */
    @Volatile
    var cachedConfig: SceneConfigInfo? = null

    /**
     * The directory is resolved and created once, on first use, and never checked again.
     */
    @get:JvmName("cacheDirLazy")
    private val cacheDir by lazy { CacheDirProvider() }

    fun getCacheDir(): File = cacheDir

    /**
     * Keys and values are URL-encoded as UTF-8 and kept in insertion order. For example, pkg=a.b
     * and ver="1 2" give baseUrl?pkg=a.b&ver=1+2.
     */
    private fun buildUrl(baseUrl: String, params: Map<String, String?>): String {
        val query = params.map { (k, v) ->
            if (v == null) "" else "${java.net.URLEncoder.encode(k, "UTF-8")}=${java.net.URLEncoder.encode(v, "UTF-8")}"
        }.joinToString("&")
        return "$baseUrl?$query"
    }

    fun fetchSceneConfig(
        shareMap: Map<String, String>? = null,
        listener: (() -> Unit)? = null
    ) {
        Logger.info("JsBridge", "fetch scene config")
        // The network fetch below waits for this cache read, so a fresh answer is not overwritten.
        val cacheRead = GlobalScope.launch(Dispatchers.IO) {
            Logger.debug("JsBridge", "ShareConfigFetcher readCacheInfo")
            var config: SceneConfigInfo? = null
            val cacheFile = File(cacheDir, "scene_config")
            if (cacheFile.exists()) {
                try {
                    val cfgStr = cacheFile.readText(Charsets.UTF_8)
                    config = JsonCodec.fromJson(cfgStr, SceneConfigInfo::class.java)
                } catch (e: IOException) {
                    Log.e("JsBridge", "read cache info error", e)
                } catch (e: com.google.gson.JsonSyntaxException) {
                    Log.e("JsBridge", "read cache info error", e)
                }
            }
            // A missing file, an IOException or bad JSON leaves config null, so cachedConfig is
            // cleared.
            cachedConfig = config
        }
        // Without a remote config, only the cache read runs and the listener is never called.
        val jsBridgeConfig = JsKit.instance.getRemoteConfig()
        if (jsBridgeConfig == null) {
            Logger.warn("JsBridge", "jsBridgeConfig is null", null)
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                cacheRead.join()
                try {
                    val appId = JsKit.instance.getBridgeConfig()?.application?.packageName
                    val baseUrl = "${jsBridgeConfig.getShareConfigHost()}/update/get_scene_config"
                    val params = mutableMapOf<String, String?>()
                    // Keys missing from shareMap are left out of the query rather than sent
                    // without a value.
                    appId?.let { params["pkg"] = it }
                    shareMap?.get("pub")?.let { params["pub"] = it }
                    shareMap?.get("subpub")?.let { params["subpub"] = it }
                    shareMap?.get("subanm")?.let { params["subanm"] = it }
                    shareMap?.get("ver")?.let { params["ver"] = it }
                    shareMap?.get("uid")?.let { params["uid"] = it }
                    val url = buildUrl(baseUrl, params)
                    Logger.info("JsBridge", "config fetch url: $url")
                    val response = HttpClient.get(url = url, forceNetwork = true)
                    val result = response.body.toString()
                    Logger.info("JsBridge", "config fetch result: $result")
                    // Bad JSON gives null here, so nothing is written, published or reported.
                    val info: SceneConfigInfo? = try {
                        JsonCodec.fromJson(result, SceneConfigInfo::class.java)
                    } catch (e: com.google.gson.JsonSyntaxException) {
                        Log.e("JsBridge", "gson toBean parse error:$e")
                        null
                    }
                    info?.let {
                        Logger.info("JsBridge", "config fetch info: $it")
                        val success = writeCacheInfo(it)
                        // Publishing only after a successful write keeps memory and file in step.
                        // On failure the file is deleted, so the next cache read yields null.
                        if (success) {
                            cachedConfig = it
                            listener?.invoke()
                        } else {
                            Logger.debug("JsBridge", "something error unexpected: delete all cache")
                            File(cacheDir, "scene_config").delete()
                        }
                    }
                    Logger.info("JsBridge", "sceneConfigInfo: $cachedConfig")
                } catch (e: Exception) {
                    Log.e("JsBridge", "fetchSceneConfig error: ${e.message}")
                }
            }
        }
    }

    /**
     * Returns false instead of throwing, so the caller can drop the file.
     */
    private fun writeCacheInfo(config: SceneConfigInfo): Boolean {
        Logger.info("JsBridge", "ShareConfigFetcher writeCacheInfo")
        try {
            val json = JsonCodec.toJson(config)
            File(cacheDir, "scene_config").writeText(json)
        } catch (e: Exception) {
            Log.e("JsBridge", "write cache info error", e)
            return false
        }
        return true
    }
}
