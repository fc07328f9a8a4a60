/*
 * Robolectric tests for scene-config fetching and caching, page downloading and cache-path rules,
 * run against a local JDK HttpServer. Each test starts a server that records every request's URI
 * and X-Token header and replies with the current status and answer. JsKit is pointed at that
 * server for both the share host and the config host. The shared cachedConfig is cleared so
 * results don't leak between tests. Fetching runs off the test thread, so tests wait on a latch,
 * poll the log, or poll cachedConfig.
 */
package app.jsbridge.share

import com.sfsub.jsbridge.BridgeConfig
import com.sfsub.jsbridge.JsKit
import com.sfsub.jsbridge.RemoteConfig
import com.sfsub.jsbridge.model.SceneConfigInfo
import com.sfsub.jsbridge.sharepopup.ShareScene
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ShareJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val requests = LinkedBlockingQueue<String>()
    @Volatile private var status = 200
    @Volatile private var answer = ""
    private lateinit var server: HttpServer
    private lateinit var host: String

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back below to build host.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.add("${exchange.requestURI} ${exchange.requestHeaders.getFirst("X-Token")}")
            val bytes = answer.toByteArray()
            // An empty answer declares length -1, meaning no body; otherwise the exact byte count
            // is declared.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        host = "http://127.0.0.1:${server.address.port}"
        JsKit.instance.init(BridgeConfig(app), RemoteConfig(host, "s", host))
        // Without this reset, an earlier test's config could satisfy this test's checks.
        ShareConfigFetcher.cachedConfig = null
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /**
     * Fetched JSON is stored in, and read back from, scene_config in the fetcher's cache
     * directory.
     */
    private fun cacheFile() = File(ShareConfigFetcher.getCacheDir(), "scene_config")

    /**
     * Seeds the cached page for url with old, creating its directories, so a test can see whether
     * a download replaced it.
     */
    private fun cachedPage(url: String) = File(HtmlCachePaths.getIndexPath(url)!!).apply {
        parentFile!!.mkdirs()
        writeText("old")
    }

    /**
     * Polls the JsBridge tag for about five seconds (100 tries, 50 ms apart) and fails if no
     * message starts with start.
     */
    private fun awaitLog(start: String) {
        repeat(100) {
            if (ShadowLog.getLogsForTag("JsBridge").any { it.msg.startsWith(start) }) return
            Thread.sleep(50)
        }
        throw AssertionError("no log $start")
    }

    @Test
    fun fetchSceneConfigAsksServerAndCachesAnswer() {
        answer = """{"scenes":[{"id":"7"}]}"""
        val heard = CountDownLatch(1)
        // Only pub and ver reach the query, after pkg: x is dropped and p 1 is form-encoded as
        // p+1.
        ShareConfigFetcher.fetchSceneConfig(mapOf("pub" to "p 1", "ver" to "2", "x" to "y")) { heard.countDown() }

        assertTrue(heard.await(5, SECONDS))
        // The trailing null is the absent X-Token header, because the config request sends none.
        assertEquals("/update/get_scene_config?pkg=${app.packageName}&pub=p+1&ver=2 null", requests.poll())
        assertEquals(SceneConfigInfo(listOf(ShareScene("7"))), ShareConfigFetcher.cachedConfig)
        assertEquals(answer, cacheFile().readText())
    }

    @Test
    fun fetchSceneConfigReadsCacheBackAndKeepsItOnBadAnswer() {
        // The cached copy is read back into cachedConfig even though the server's answer won't
        // parse.
        cacheFile().writeText("""{"scenes":[{"id":"3"}]}""")
        answer = "not a scene config"
        var heard = false
        ShareConfigFetcher.fetchSceneConfig { heard = true }
        // The callback never fires here, so the fetcher's sceneConfigInfo log line marks
        // completion instead.
        awaitLog("sceneConfigInfo:")

        assertEquals("/update/get_scene_config?pkg=${app.packageName} null", requests.poll())
        assertFalse(heard)
        assertEquals(SceneConfigInfo(listOf(ShareScene("3"))), ShareConfigFetcher.cachedConfig)
        assertEquals("""{"scenes":[{"id":"3"}]}""", cacheFile().readText())
    }

    @Test
    fun fetchSceneConfigWithoutRemoteConfigOnlyReadsCache() {
        // With no RemoteConfig, no request is made, only the cache file is read, and the callback
        // is not called.
        JsKit.instance.init(BridgeConfig(app), null)
        cacheFile().writeText("""{"scenes":[{"id":"3"}]}""")
        var heard = false
        ShareConfigFetcher.fetchSceneConfig(mapOf("pub" to "p")) { heard = true }
        // Waits up to about five seconds for the background read to fill cachedConfig.
        repeat(100) { if (ShareConfigFetcher.cachedConfig == null) Thread.sleep(50) }

        assertEquals(SceneConfigInfo(listOf(ShareScene("3"))), ShareConfigFetcher.cachedConfig)
        assertTrue(requests.isEmpty())
        assertFalse(heard)

        cacheFile().writeText("""{"scenes":[""")
        ShareConfigFetcher.fetchSceneConfig()
        // cachedConfig still holds scene 3, so this waits for the second fetch to replace it with
        // null after the truncated file fails to parse.
        repeat(100) { if (ShareConfigFetcher.cachedConfig != null) Thread.sleep(50) }
        assertNull(ShareConfigFetcher.cachedConfig)
    }

    @Test
    fun downloadReplacesCachedPageAndSendsHeaders() {
        val url = "$host/index.html"
        val page = cachedPage(url)
        answer = "<html>new</html>"

        // download completes before returning, so the request and the file can be checked at once.
        IndexDownloader(url, mapOf("X-Token" to "t")).download()

        assertEquals("/index.html t", requests.poll())
        assertEquals(answer, page.readText())
    }

    @Test
    fun downloadKeepsCachedPageOnEmptyBodyOrFailure() {
        val url = "$host/index.html"
        val page = cachedPage(url)

        // An empty body and then a 500 error both leave the old page in place, though both
        // requests reach the server.
        IndexDownloader(url, null).download()
        status = 500
        answer = "error"
        IndexDownloader(url, null).download()

        assertEquals(2, requests.size)
        assertEquals("old", page.readText())
    }

    @Test
    fun cachePathAndShareUrlRules() {
        // The cache file is named from the url, with .html added, under sh_web_index in filesDir.
        assertEquals(
            "${app.filesDir.absolutePath}/sh_web_index/0cc175b9c0f1b6a831c399e269772661.html",
            HtmlCachePaths.getIndexPath("a")
        )
        // The host, path and id are joined with slashes, and an empty path is skipped. A null host
        // and path fall back to the RemoteConfig's share host and path s.
        assertEquals("h/p/7", HtmlCachePaths.buildShareUrl("7", "h", "p"))
        assertEquals("h/7", HtmlCachePaths.buildShareUrl("7", "h", ""))
        assertEquals("$host/s/7", HtmlCachePaths.buildShareUrl("7", null, null))
        // Scene urls use the scene's id the same way, with the config defaults when host and path
        // are omitted.
        assertEquals("h/p/9", HtmlCachePaths.buildSceneUrl(ShareScene("9"), "h", "p"))
        assertEquals("$host/s/9", HtmlCachePaths.buildSceneUrl(ShareScene("9")))
        // Without a RemoteConfig, a null host has no fallback, so the share url is null.
        JsKit.instance.init(BridgeConfig(app), null)
        assertNull(HtmlCachePaths.buildShareUrl("7", null, "p"))
    }
}
