/*
 * Receives each page call as a name, a data string and an event id.
 */
package app.jsbridge.share

/**
 * 处理页面发来的一次 JS 调用。
 */
interface JsHandler {
    fun handle(name: String, data: String, eventId: Int)
}
