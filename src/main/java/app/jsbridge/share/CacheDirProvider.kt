/*
 * Returns the "sh_config" directory under the app's files directory, creating it on any call where
 * it is absent.
 */
package app.jsbridge.share

import com.sfsub.jsbridge.JsKit
import java.io.File

object CacheDirProvider : () -> File {
    override fun invoke(): File {
        return File(JsKit.instance.getBridgeConfig()?.application?.filesDir, "sh_config").apply {
            if (!exists()) {
                mkdir()
            }
        }
    }
}
