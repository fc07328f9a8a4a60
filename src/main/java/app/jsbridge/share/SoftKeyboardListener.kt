/*
 * Treats a visible window height more than a quarter shorter than the root view as the soft
 * keyboard being shown. It then shrinks the first content child to the visible height; otherwise
 * it restores the full root height. Each change goes to the optional listener on any global layout
 * pass where the visible height changed, so the same state can be reported twice in a row.
 */
package app.jsbridge.share

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 调整内容区域高度以适应输入法弹起的情况
 */
class SoftKeyboardListener(activity: Activity, var listener: KeyboardVisibilityCallback?) {

    private val contentView: View
    private var lastHeight = 0
    private val contentParams: FrameLayout.LayoutParams

    init {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        contentView = content.getChildAt(0)
        contentView.viewTreeObserver.addOnGlobalLayoutListener { adjustHeight() }
        contentParams = contentView.layoutParams as FrameLayout.LayoutParams
    }

    private fun adjustHeight() {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)

        val visibleHeight = r.bottom - r.top

        if (visibleHeight == lastHeight) {
            return
        }

        // 可见高度比根视图矮超过其1/4时，视为输入法弹起
        val heightDiff = contentView.rootView.height - visibleHeight
        // For example, a root height of 2000 and a visible height of 1400 give 600 > 500, so the
        // height becomes 1400 and true is reported. A visible height of 1600 gives 400, so the
        // full height is restored and false is reported.
        if (heightDiff > contentView.rootView.height / 4) {
            contentParams.height = contentView.rootView.height - heightDiff
            listener?.onVisibilityChanged(true)
        } else {
            contentParams.height = contentView.rootView.height
            listener?.onVisibilityChanged(false)
        }

        contentView.requestLayout()

        lastHeight = visibleHeight
    }

    interface KeyboardVisibilityCallback {
        fun onVisibilityChanged(visible: Boolean)
    }
}
