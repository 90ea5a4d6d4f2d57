/*
 * Shows a draggable floating window over other apps from an accessibility service, with its look
 * driven by LiveData in MainActivity.viewModelMain. The service is its own LifecycleOwner:
 * onCreate moves it to CREATED and subscribes to isShowWindow, and onServiceConnected or onStart
 * move it to STARTED, after which LiveData starts delivering. When isShowWindow becomes true,
 * isIconModel picks the three-card layout (showWindow) or the single-card layout (showWindow2).
 * Each layout adds its view through WindowManager, observes its own size and radius values, and
 * saves its dragged position in SharedPreferences under its own keys; false removes the window.
 */
package sz.cc.service

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.android.material.internal.ViewUtils
import sz.cc.MainActivity
import sz.cc.R
import sz.cc.utils.ItemViewTouchListener
import sz.cc.utils.Utils

class AccessibilityService : android.accessibilityservice.AccessibilityService(), LifecycleOwner {

    /**
     * Driven only by this service's callbacks below; LiveData bound to this owner delivers only
     * while the state is at least STARTED and drops its observers at DESTROYED.
     */
    private val mLifecycleRegistry = LifecycleRegistry(this)




    /**
     * Returning the registry is what lets observe(this) tie the LiveData subscriptions to the
     * service's own callbacks.
     */
    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    override fun onCreate() {
        super.onCreate()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Subscribed while only CREATED, so the first isShowWindow value arrives once
        // onServiceConnected or onStart moves the state to STARTED.
        initObserve()
    }

    private fun initObserve() {
        MainActivity.viewModelMain.isShowWindow.observe(this) {
            // Each change ends the last showing, whose size observers hold its views; a showing adds
            // its own again.
            MainActivity.viewModelMain.run { listOf(roundIconSize, roundIcon, squareWidthSize, squareHeightSize, squareRound) }
                .forEach { data -> data.removeObservers(this) }
            if (it){
                // A window still showing gives way to the new one, which would otherwise take its
                // place in floatRootView and leave it on screen for good.
                if (!Utils.isNull(floatRootView?.windowToken)) windowManager.removeView(floatRootView)
                // A value of 0 shows the three-card layout and 1 the single card; any other value
                // or null shows nothing, while any earlier window has already been removed above.
                when(MainActivity.viewModelMain.isIconModel.value){
                    0->{
                        showWindow()
                    }
                    1->{
                        showWindow2()
                    }
                }
            }else{
                // A windowToken is present only while the view is attached, so a window already
                // removed or never shown is left alone; a non-null floatRootView also means a show
                // ran and assigned windowManager first.
                if (!Utils.isNull(floatRootView)){
                    if (!Utils.isNull(floatRootView?.windowToken)){
                        if (!Utils.isNull(windowManager)){
                            windowManager.removeView(floatRootView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the last inflated view even after removal, so its windowToken, not null, tells whether
     * it is on screen.
     */
    private var floatRootView:View? = null
    private lateinit var windowManager: WindowManager

    private fun showWindow(){
        windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val params: WindowManager.LayoutParams = WindowManager.LayoutParams()

        // 类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An accessibility overlay can draw over other apps without the separate overlay
            // permission; short-edges mode lets the window extend into a display cutout on the
            // short edges.
            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        // 设置flag
        params.flags = (// 不能抢占聚焦点
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

        // Wrap content sizes the window by its cards, so the size observers below also resize the
        // window.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.format = PixelFormat.TRANSLUCENT
        // 窗口位置
        params.gravity = Gravity.TOP
        // Restores the last position saved by the drag callback; 0 and 0 are used on first show.
        params.x = MainActivity.sp.getInt("showWindowX", 0)
        params.y = MainActivity.sp.getInt("showWindowY", 0)

        floatRootView = LayoutInflater.from(this).inflate(R.layout.activity_float, null)
        // The listener gets these params and the window manager, and its callback stores the x and
        // y it reports under the same keys read above, so the next showing opens there.
        floatRootView?.setOnTouchListener(ItemViewTouchListener(params, windowManager) { x, y ->
            MainActivity.sp.edit()?.putInt("showWindowX", x)?.apply()
            MainActivity.sp.edit()?.putInt("showWindowY", y)?.apply()
        })
        val root = floatRootView?.findViewById<ConstraintLayout>(R.id.root)
        val cardView1 = floatRootView?.findViewById<CardView>(R.id.card1)
        val cardView2 = floatRootView?.findViewById<CardView>(R.id.card2)
        val cardView3 = floatRootView?.findViewById<CardView>(R.id.card3)
        // The view is added before subscribing. The service is already STARTED here, so each
        // observe below delivers its current value at once and the cards take their stored look
        // immediately.
        windowManager.addView(floatRootView, params)
        // All three cards get the same square size converted from dp; for example, 40 dp at
        // density 2.0 gives 80 px, with toInt dropping any fraction.
        MainActivity.viewModelMain.roundIconSize.observe(this){
            val params1 = cardView1!!.layoutParams as ConstraintLayout.LayoutParams
            val params2 = cardView2!!.layoutParams as ConstraintLayout.LayoutParams
            val params3 = cardView3!!.layoutParams as ConstraintLayout.LayoutParams
            params1.width = (ViewUtils.dpToPx(this,it)).toInt()
            params1.height = (ViewUtils.dpToPx(this,it)).toInt()

            params2.width = (ViewUtils.dpToPx(this,it)).toInt()
            params2.height = (ViewUtils.dpToPx(this,it)).toInt()

            params3.width = (ViewUtils.dpToPx(this,it)).toInt()
            params3.height = (ViewUtils.dpToPx(this,it)).toInt()

            cardView1.layoutParams = params1
            cardView2.layoutParams = params2
            cardView3.layoutParams = params3


            // Cloning first keeps the layout's other constraints. Card2 is centred at the top,
            // card1 ends 10 dp left of it and card3 starts 10 dp right of it, giving a centred row
            // of three.
            val constraintSet = ConstraintSet()
            constraintSet.clone(root)
            constraintSet.connect(cardView1.id, ConstraintSet.END, cardView2.id, ConstraintSet.START,ViewUtils.dpToPx(this,10).toInt())
            constraintSet.connect(cardView1.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

            constraintSet.connect(cardView2.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            constraintSet.connect(cardView2.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            constraintSet.connect(cardView2.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

            constraintSet.connect(cardView3.id, ConstraintSet.START, cardView2.id, ConstraintSet.END,ViewUtils.dpToPx(this,10).toInt())
            constraintSet.connect(cardView3.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

            constraintSet.applyTo(root)
        }
        // Radius stays a float in px, so no truncation occurs; all three cards share it.
        MainActivity.viewModelMain.roundIcon.observe(this){
            cardView1?.radius = ViewUtils.dpToPx(this,it)
            cardView2?.radius = ViewUtils.dpToPx(this,it)
            cardView3?.radius = ViewUtils.dpToPx(this,it)
        }


    }

    private fun showWindow2(){
        windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val params: WindowManager.LayoutParams = WindowManager.LayoutParams()

        // 类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        // 设置flag
        params.flags = (// 不能抢占聚焦点
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.format = PixelFormat.TRANSLUCENT
        // 窗口位置
        params.gravity = Gravity.TOP
        // Keys separate from showWindow, so each layout remembers its own position.
        params.x = MainActivity.sp.getInt("showWindow2X", 0)
        params.y = MainActivity.sp.getInt("showWindow2Y", 0)

        floatRootView = LayoutInflater.from(this).inflate(R.layout.activity_float2, null)
        val cardView1 = floatRootView?.findViewById<CardView>(R.id.card1)
        floatRootView?.setOnTouchListener(ItemViewTouchListener(params, windowManager ) { x, y ->
            MainActivity.sp.edit()?.putInt("showWindow2X", x)?.apply()
            MainActivity.sp.edit()?.putInt("showWindow2Y", y)?.apply()
        })
        windowManager.addView(floatRootView, params)
       // Width and height are observed separately, so a change to one keeps the card's other
       // dimension.
       MainActivity.viewModelMain.squareWidthSize.observe(this){
           val cardParams = cardView1!!.layoutParams as ConstraintLayout.LayoutParams
           cardParams.width = (ViewUtils.dpToPx(this,it)).toInt()
           cardView1.layoutParams = cardParams
       }

        MainActivity.viewModelMain.squareHeightSize.observe(this){
            val cardParams = cardView1!!.layoutParams as ConstraintLayout.LayoutParams
            cardParams.height = (ViewUtils.dpToPx(this,it)).toInt()
            cardView1.layoutParams = cardParams
        }
        MainActivity.viewModelMain.squareRound.observe(this){
            cardView1?.radius = ViewUtils.dpToPx(this,it)
        }

    }

    /**
     * No events are handled; the service is used only for its overlay window type and lifecycle.
     */
    override fun onAccessibilityEvent(accessibilityEvent: AccessibilityEvent) {

    }

    override fun onInterrupt() {
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Reaching STARTED makes the observers active, so the current isShowWindow value is
        // delivered here.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        // A second ON_START leaves the state at STARTED and redelivers nothing.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // ON_STOP drops the state to CREATED, so later LiveData changes are held back; the window
        // on screen stays as it is.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        // Moving to DESTROYED removes every observer registered with this owner, including those
        // added by the show methods.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }


}
