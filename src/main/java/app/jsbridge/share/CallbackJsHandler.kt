/*
 * Passes every handle call straight to the subclass's dispatch. sendCallback packs the response
 * name, data and eventId into one JSON object and evaluates it as a javascript: URL that calls
 * onAppFunctionCallback on the web host of the shared JsContext.
 */
package app.jsbridge.share

/**
 * 统一 CALLBACK 分发和 sendCallback 包装。
 */
abstract class CallbackJsHandler(
    jsContext: JsContext
) : BaseJsHandler(jsContext) {

    override fun handle(name: String, data: String, eventId: Int) {
        dispatch(name, data, eventId)
    }

    abstract fun dispatch(name: String, data: String, eventId: Int)

    fun sendCallback(responseName: String, responseData: Any?, eventId: Int) {
        Logger.verbose(
            "JsBridge",
            "onAppFuncCallback name=$responseName  eventId=$eventId"
        )
        val map = mapOf(
            "name" to responseName,
            "data" to responseData,
            "eventId" to eventId
        )
        Logger.info("JsBridge", "map=$responseName")
        val jsonStr = JsonCodec.toJson(map)
        Logger.info("JsBridge", jsonStr)
        Logger.verbose("JsBridge", "onAppFuncCallback jsonStr=$jsonStr")
        val executeStr = "javascript:onAppFunctionCallback('$jsonStr')"
        // When the context has no web host, the callback is dropped without any log.
        jsContext.getWebHost()?.evaluateJs(executeStr)
    }
}
