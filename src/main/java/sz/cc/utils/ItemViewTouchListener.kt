/*
 * Drags a WindowManager-hosted view with the finger. Down records the raw screen point. Each move
 * adds the change since the previous event to wl, calls block with the new position, then applies
 * wl to the view.
 */
package sz.cc.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class ItemViewTouchListener(
    val wl: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    val block: (x: Int, y: Int) -> Unit
) : View.OnTouchListener {
    private var x = 0
    private var y = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                x = motionEvent.rawX.toInt()
                y = motionEvent.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val nowX = motionEvent.rawX.toInt()
                val nowY = motionEvent.rawY.toInt()
                // Example: down at rawX 100 followed by a move to 130 gives movedX 30, and x
                // becomes 130.
                val movedX: Int = nowX - x
                val movedY: Int = nowY - y
                x = nowX
                y = nowY
                // Shift the floating window by the distance dragged
                wl.apply{
                    // These x and y are wl's fields, since the apply receiver shadows the
                    // listener's own x and y.
                    x += movedX
                    y += movedY
                }
                block.invoke(wl.x,wl.y)
                windowManager.updateViewLayout(view, wl)
            }
        }

        return false
    }
}
