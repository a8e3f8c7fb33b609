package com.priberio.recorder.task

import android.os.AsyncTask

class ExecuteTask : AsyncTask<Any, Any, Any>() {

    /**
     * setmCallBack must be called before execute, or onPreExecute throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCallBack: OnAsyncCallBack

    fun setmCallBack(mCallBack: OnAsyncCallBack) {
        this.mCallBack = mCallBack
    }

    interface OnAsyncCallBack {
        fun executeTask(myTask: ExecuteTask, key: Int, data: Any?): Any?
        fun onPreExecute() {}
        fun updateUI(key: Int, value: Any?) {}
        fun taskComplete(value: Any?) {}
    }

    override fun onPreExecute() {
        mCallBack.onPreExecute()
    }

    override fun doInBackground(vararg data: Any?): Any {
        // The first argument is the task key, the second the task data
        val key = data[0] as Int
        // A null result from executeTask throws NullPointerException on the worker thread instead
        // of reaching taskComplete.
        return mCallBack.executeTask(this, key, data[1])!!
    }

    override fun onProgressUpdate(vararg values: Any?) {
        val key = values[0] as Int
        mCallBack.updateUI(key, values[1])
    }

    override fun onPostExecute(value: Any?) {
        mCallBack.taskComplete(value)
    }

    /**
     * Pass the Int key first, then the value. Extra arguments are dropped.
     */
    fun updateTask(vararg value: Any?) {
        publishProgress(value[0], value[1])
    }
}
