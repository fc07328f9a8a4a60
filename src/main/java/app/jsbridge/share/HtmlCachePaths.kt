/*
 * Works out cache and share locations. getIndexPath maps a page URL to an HTML file under
 * sh_web_index in the files directory, named by the URL's MD5 hex. buildShareUrl and buildSceneUrl
 * join a host, an optional path and a scene id. Host and path fall back to the remote config only
 * when passed as null. Each returns null when the application or host it needs is missing.
 */
package app.jsbridge.share

import android.text.TextUtils
import android.util.Log
import com.sfsub.jsbridge.JsKit
import com.sfsub.jsbridge.sharepopup.ShareScene
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HtmlCachePaths {

    fun getIndexPath(url: String): String? {
        val application = JsKit.instance.getBridgeConfig()?.application
        application?.filesDir?.let { filesDir ->
            var hexString: String? = null
            try {
                val md5 = MessageDigest.getInstance("MD5")
                md5.update(url.toByteArray())
                val digest = md5.digest()
                // BigInteger drops leading zero digits. A 31-digit hex is therefore left-padded
                // with one space to 32 characters, and that space becomes '0'.
                hexString = String.format(
                    "%32s",
                    BigInteger(1, digest).toString(16)
                ).replace(' ', '0')
            } catch (e: NoSuchAlgorithmException) {
                Log.e("JsBridge", "Exception while getting digest", e)
            }

            return hexString?.let {
                "${filesDir.absolutePath}/sh_web_index/$it.html"
            }
        }
        return null
    }

    fun buildShareUrl(sceneId: String, shareHost: String?, sharePath: String?): String? {
        val host = shareHost ?: JsKit.instance.getRemoteConfig()?.getShareHost()
        val path = sharePath ?: JsKit.instance.getRemoteConfig()?.getSharePath()
        if (host == null) return null
        // For host h and scene s, a null or empty path gives h/s, and path p gives h/p/s.
        return if (TextUtils.isEmpty(path)) {
            "$host/$sceneId"
        } else {
            "$host/$path/$sceneId"
        }
    }

    fun buildSceneUrl(
        scene: ShareScene,
        shareHost: String? = null,
        sharePath: String? = null
    ): String? {
        return buildShareUrl(scene.getId(), shareHost, sharePath)
    }
}
