/*
 * Holds a presenter's callback and gives subclasses a way to post work from any thread. Posted
 * work reaches executeHandler on the thread that built the presenter, where subclasses override
 * executeHandler to act on it.
 */
package com.priberio.recorder.presenter

import android.os.Handler
import android.os.Message
import com.priberio.recorder.event.OnCallBack

abstract class BasePresenter<T : OnCallBack>
    (mCallBack: T) {
    /**
     * Built without a Looper, so it binds to the constructing thread's Looper, and construction
     * throws on a thread that has none. Returning false also lets Handler's own empty
     * handleMessage run.
     */
    private val mHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            executeHandler(msg)
            return false
        }
    })

    protected var mCallBack: T = mCallBack

    /**
     * Can be called from any thread. The message is queued on mHandler, and unset arguments
     * default to 0 or null.
     */
    protected fun updateHandler(what: Int, arg1: Int = 0, arg2: Int = 0, obj: Any? = null) {
        val message = Message()
        message.target = mHandler
        message.what = what
        message.arg1 = arg1
        message.arg2 = arg2
        message.obj = obj
        message.sendToTarget()
    }

    /**
     * Empty by default, so posted messages are dropped unless a subclass overrides this.
     */
    protected open fun executeHandler(msg: Message) {

    }
}
