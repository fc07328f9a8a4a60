/*
 * runOnMain runs the task inline when already on the main thread and posts it otherwise.
 * postIdleHandler posts first, so Looper.myQueue() is the main queue.
 */
package app.jsbridge.share

import android.os.Looper
import android.os.MessageQueue

object MainThread {

    private val mainHandler by lazy { MainHandlerProvider() }

    fun postIdleHandler(handler: MessageQueue.IdleHandler) {
        mainHandler.post { Looper.myQueue().addIdleHandler(handler) }
    }

    fun runOnMain(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
