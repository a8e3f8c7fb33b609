/*
 * Base for full-screen portrait screens. onCreate sets the window up, sets the layout, reads the
 * screen size, then calls initPresenter and initView, which subclasses supply. showFragment builds
 * a fragment from its class name and makes this activity its callback, so fragment actions return
 * through callBack. updateHandler and executeHandler pass messages to the handler's thread, and
 * further helpers handle the two-press back exit and floating bubbles.
 */
package com.priberio.recorder.view.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.priberio.bubble_drag.widget.BubbleLayout
import com.priberio.bubble_drag.widget.BubblesManager
import com.priberio.recorder.App
import com.priberio.recorder.R
import com.priberio.recorder.utils.CommonUtils
import com.priberio.recorder.view.activity.MainActivity
import com.priberio.recorder.view.event.OnActionCallBack

/**
 * T is the type of mPresenter, which starts as null.
 */
abstract class BaseActivity<T> : AppCompatActivity(), OnActionCallBack {
    protected abstract fun getLayoutId(): Int
    /**
     * Filled in customUI, which reads mDensity from it; addSizeView uses its own metrics object.
     */
    protected val displayMetrics: DisplayMetrics = DisplayMetrics()
    protected var mWidthScreen: Int = 0
    protected var mHeightScreen: Int = 0
    protected var mDensity: Int = 0
    protected var mDisplay: Display? = null
    protected var mPresenter: T? = null
    /**
     * Window in milliseconds for the second back press in backInMain.
     */
    private val TIME_DELAY_EXIT_APP = 2000L
    private var preTime = 0L

    abstract fun initPresenter()

    /**
     * The default ignores every key; subclasses override it to react to fragment, adapter or
     * dialog actions.
     */
    override fun callBack(key: String, vararg obj: Any?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView because Android throws if requestWindowFeature is called
        // after content is added.
        customUI()
        try {
            setContentView(getLayoutId())
        } catch (e: Resources.NotFoundException) {
            // Layout 0 means no content view; an inflate error of a real layout is thrown on.
        }

        // Screen size and presenter are set before initView, so initView can read mWidthScreen,
        // mHeightScreen and mPresenter.
        addSizeView()
        initPresenter()
        initView()
    }

    private fun customUI() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        mDisplay = windowManager.defaultDisplay
        mDisplay?.getMetrics(displayMetrics)
        mDensity = displayMetrics.densityDpi
    }

    fun fullScreencall() {
        // On API 12 to 18 only the navigation bar is hidden. From API 19 IMMERSIVE_STICKY keeps it
        // hidden after a swipe briefly shows it. API 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    private fun addSizeView() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mHeightScreen = displayMetrics.heightPixels
        mWidthScreen = displayMetrics.widthPixels
    }

    protected abstract fun initView()

    // A second back press within the delay sends the app to the background.
    protected fun backInMain() {
        val currentTime = System.currentTimeMillis()
        // preTime starts at 0, so the first press always shows the toast. For example, presses at
        // t and t+1500 exit because 1500 is not over 2000, while a press at t+2500 shows the toast
        // again and restarts the window.
        if (currentTime - preTime > TIME_DELAY_EXIT_APP) {
            CommonUtils.getInstance().toast(getString(R.string.txt_press_back_to_exit))
            preTime = currentTime
        } else {
            moveTaskToBack(true)
        }
    }

    /**
     * The cast to T is unchecked, so a wrong type fails where the caller uses the view. A null
     * event leaves any existing listener in place.
     */
    protected fun <T : View> findViewById(id: Int, event: View.OnClickListener?): T {
        val view = findViewById<View>(id)
        event?.let {
            view.setOnClickListener(it)
        }
        return view as T
    }

    protected open fun showFragment(tag: String?) {
        // updateUI runs before the fragment is built, so it runs even when creation fails.
        updateUI(tag)
        try {
            // tag must be the full class name of a BaseFragment subclass with a public no-argument
            // constructor. A null tag, an unknown class or a wrong type is caught below, and the
            // current fragment stays.
            val fragment =
                Class.forName(tag!!).getConstructor().newInstance() as BaseFragment<*>
            // Set before the transaction, so the fragment's mCallBack is ready when its views are
            // created.
            fragment.mCallBack = this
            supportFragmentManager.beginTransaction().replace(R.id.ln_main, fragment)
                .commit()
            // An interstitial load is requested after each replace is queued; commit runs it
            // later, not at once.
            App.adMob?.loadInterstitialAds()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hook for subclasses to change their own views for the fragment named by tag. It does nothing
     * by default.
     */
    protected open fun updateUI(tag: String?) {

    }

    protected open fun executeHandler(msg: Message) {}

    /**
     * Built on the thread that constructs the activity. Returning false also lets
     * Handler.handleMessage run after executeHandler.
     */
    private val mHandler: Handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            executeHandler(msg)
            return false
        }
    })

    /**
     * Can be called from any thread; executeHandler receives the message on mHandler's thread.
     */
    protected fun updateHandler(what: Int, arg1: Int = 0, arg2: Int = 0) {
        val message = Message()
        // Setting the target lets sendToTarget deliver the message to mHandler.
        message.target = mHandler
        message.what = what
        message.arg1 = arg1
        message.arg2 = arg2
        message.sendToTarget()
    }

    protected fun backHome() {
        // Opens MainActivity, then finishes this screen so it leaves the back stack.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    protected fun addView(
        bubblesManager: BubblesManager,
        bubble: BubbleLayout,
        x: Int,
        y: Int
    ) {
        // The bubble is added after a one-second pause, from this new thread rather than the main
        // thread.
        val thread = Thread(Runnable {
            Thread.sleep(1000)
            bubblesManager.addBubble(bubble, x, y)
        })
        thread.start()
    }

    protected fun createBubble(
        id: Int,
        trash: Boolean,
        bubbleClick: BubbleLayout.OnBubbleClickListener? = null,
        bubbleRemove: BubbleLayout.OnBubbleRemoveListener? = null
    ): BubbleLayout {
        // Inflated with no parent, so the layout's root must be a BubbleLayout or the cast throws.
        val bubble = LayoutInflater.from(this).inflate(id, null) as BubbleLayout
        bubble.setOnBubbleClickListener(bubbleClick)
        bubble.setOnBubbleRemoveListener(bubbleRemove)
        bubble.isTrash = trash
        return bubble
    }
}
