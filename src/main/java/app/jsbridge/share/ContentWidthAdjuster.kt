/*
 * Keeps the first child of the activity's content frame as wide as the window's visible display
 * frame, re-checking on every global layout pass. It has to be constructed after that child
 * exists, and while the child's layout params are FrameLayout params.
 */
package app.jsbridge.share

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 调整内容区域宽度以适应窗口可见区域的变化
 */
class ContentWidthAdjuster(activity: Activity) {

    private val contentView: View
    private var lastWidth = 0
    private val contentParams: FrameLayout.LayoutParams

    init {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        contentView = content.getChildAt(0)
        contentView.viewTreeObserver.addOnGlobalLayoutListener { adjustWidth() }
        contentParams = contentView.layoutParams as FrameLayout.LayoutParams
    }

    private fun adjustWidth() {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)

        val visibleWidth = r.right - r.left

        // Returning early on an unchanged width avoids calling requestLayout, which would set off
        // this listener again.
        if (visibleWidth == lastWidth) {
            return
        }

        // 可见宽度比根视图窄超过20时，内容宽度收窄到可见宽度
        val widthDiff = contentView.rootView.width - visibleWidth
        // For example, a root width of 1080 and a visible width of 1000 give a diff of 80, so the
        // width becomes 1000. A diff of 20 or less restores the full root width.
        if (widthDiff > 20) {
            contentParams.width = contentView.rootView.width - widthDiff
        } else {
            contentParams.width = contentView.rootView.width
        }

        contentView.requestLayout()

        lastWidth = visibleWidth
    }
}
