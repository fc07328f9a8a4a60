/*
 * Forwards tagged messages to Android's Log at verbose, info, debug or warn level; only warn takes
 * a throwable, and it may be null.
 */
package app.jsbridge.share

import android.util.Log

object Logger {

    fun verbose(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun warn(tag: String, message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }
}
