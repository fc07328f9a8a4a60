/*
 * Gives callers the WebHost through which script strings are evaluated in the page.
 */
package app.jsbridge.share

/**
 * 持有页面的 web host；没有页面时为 null。
 */
class JsContext(private val webHost: WebHost?) {

    fun getWebHost(): WebHost? = webHost

    /**
     * Implemented by the app over its WebView.
     */
    fun interface WebHost {
        fun evaluateJs(script: String)
    }
}
