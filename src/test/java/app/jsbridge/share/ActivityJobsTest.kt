/*
 * Robolectric tests for the keyboard listener, the content width adjuster, the JS callback handler
 * and the main-thread helpers. A FrameLayout is set as the activity's content, and it reports a
 * test-chosen rectangle as its visible window frame. Each global-layout dispatch therefore feeds
 * the listeners a chosen visible area, and params exposes the layout params they write. Tasks
 * queued on the main looper wait until the shadow looper is idled.
 */
package app.jsbridge.share

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.widget.FrameLayout
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityJobsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val visible = Rect()
    private val child = object : FrameLayout(activity) {
        // Listeners that read the visible frame get the test-controlled rect instead of the real
        // window's frame.
        override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(visible)
    }

    init {
        activity.setContentView(child)
        // Idling runs the pending layout pass, so rootView has its size before any test reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val rootWidth get() = child.rootView.width
    private val rootHeight get() = child.rootView.height
    private val params get() = child.layoutParams as FrameLayout.LayoutParams

    /**
     * Sets the reported visible area and fires the global-layout listeners directly, with no real
     * layout pass.
     */
    private fun layoutWithVisible(width: Int, height: Int) {
        visible.set(0, 0, width, height)
        child.viewTreeObserver.dispatchOnGlobalLayout()
    }

    @Test
    fun keyboardShownThenHiddenResizesContent() {
        val heard = mutableListOf<Boolean>()
        SoftKeyboardListener(activity, object : SoftKeyboardListener.KeyboardVisibilityCallback {
            override fun onVisibilityChanged(visible: Boolean) {
                heard += visible
            }
        })
        // This hides one pixel more than a quarter of the root height. For a root height of 800,
        // shown is 800 - 200 - 1 = 599, which counts as keyboard shown. The later value of 600
        // hides exactly a quarter and counts as hidden.
        val shown = rootHeight - rootHeight / 4 - 1

        layoutWithVisible(rootWidth, shown)
        assertEquals(shown, params.height)
        // A second, identical layout must not report again, because the callback fires only when
        // visibility changes.
        layoutWithVisible(rootWidth, shown)
        assertEquals(listOf(true), heard)

        layoutWithVisible(rootWidth, rootHeight - rootHeight / 4)
        // Once the keyboard is hidden, the content height goes back to the full root height.
        assertEquals(rootHeight, params.height)
        assertEquals(listOf(true, false), heard)
    }

    @Test
    fun widthNarrowsOnlyBeyondTwentyPixels() {
        ContentWidthAdjuster(activity)

        // Narrowing by 21 pixels applies the visible width. Narrowing by exactly 20 keeps the full
        // root width, so the threshold is strictly more than 20.
        layoutWithVisible(rootWidth - 21, rootHeight)
        assertEquals(rootWidth - 21, params.width)

        layoutWithVisible(rootWidth - 20, rootHeight)
        assertEquals(rootWidth, params.width)
    }

    @Test
    fun handleReachesDispatchAndCallbackEvaluatesJs() {
        val calls = mutableListOf<String>()
        val scripts = mutableListOf<String>()
        // Overriding dispatch records what handle passes on. With no WebHost in JsContext(null),
        // the first sendCallback evaluates nothing.
        val handler = object : CallbackJsHandler(JsContext(null)) {
            override fun dispatch(name: String, data: String, eventId: Int) {
                calls += "$name $data $eventId"
            }
        }

        handler.handle("share", "{}", 3)
        handler.sendCallback("share", "ok", 3)
        // Swapping in a context whose WebHost records scripts makes the later callbacks
        // observable.
        handler.jsContext = JsContext { scripts += it }
        handler.sendCallback("share", "ok", 3)
        handler.sendCallback("share", null, 4)

        assertEquals(listOf("share {} 3"), calls)
        // Each callback is a javascript: URL calling onAppFunctionCallback with single-quoted
        // JSON. When data is null, the data key is left out rather than written as null.
        assertEquals(
            listOf(
                "javascript:onAppFunctionCallback('{\"name\":\"share\",\"data\":\"ok\",\"eventId\":3}')",
                "javascript:onAppFunctionCallback('{\"name\":\"share\",\"eventId\":4}')"
            ),
            scripts
        )
    }

    @Test
    fun runOnMainRunsAtOnceOnMainAndQueuesFromWorker() {
        var ran = 0
        // On the main thread, the block runs synchronously, so ran is already 1.
        MainThread.runOnMain { ran++ }
        assertEquals(1, ran)

        // From a worker thread, the block is only posted, so ran stays 1 until idling the looper
        // moves it to 2.
        thread { MainThread.runOnMain { ran++ } }.join()
        assertEquals(1, ran)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, ran)
    }

    @Test
    fun postIdleHandlerRunsWhenMainQueueIdles() {
        var idled = false
        // The handler is registered from a worker but runs when the main queue idles; returning
        // false drops it after one run.
        thread { MainThread.postIdleHandler { idled = true; false } }.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(idled)
    }
}
