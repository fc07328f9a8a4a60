/*
 * Fetches the URL once with the given headers and writes the body to the HTML file whose path
 * getIndexPath derives from that same URL. An empty or null body, or a null path, writes nothing.
 * Any exception is only logged, so callers get no success signal.
 */
package app.jsbridge.share

import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileWriter

/**
 * 下载页面内容并写入本地缓存文件。
 */
class IndexDownloader(
    private val url: String,
    private val headers: Map<String, String>?
) {
    fun download() {
        try {
            Logger.info("JsBridge", "downloadIndexAndCache url: $url, header: $headers")
            val response = HttpClient.get(url = url, headers = headers)
            val resultString = response.body ?: ""
            if (TextUtils.isEmpty(resultString)) {
                return
            }

            val cacheFilePath = HtmlCachePaths.getIndexPath(url)
            if (cacheFilePath != null) {
                val cacheFile = File(cacheFilePath)
                val parentFile = cacheFile.parentFile
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs()
                }
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile()
                }

                // FileWriter truncates any earlier content, and use closes the writer even if
                // write throws.
                FileWriter(cacheFile).use { fw -> fw.write(resultString) }
            }
        } catch (e: Exception) {
            Log.e("JsBridge", "downloadIndexAndCache: ${e.message}")
        }
    }
}
