package app.jsbridge.share

/**
 * 基础实现：持有共享的 JsContext，具体 handler 可直接继承。
 */
abstract class BaseJsHandler(
    var jsContext: JsContext
) : JsHandler
