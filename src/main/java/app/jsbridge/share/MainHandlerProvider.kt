/*
 * Each call builds a new Handler bound to the main looper.
 */
package app.jsbridge.share

import android.os.Handler
import android.os.Looper

object MainHandlerProvider : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
