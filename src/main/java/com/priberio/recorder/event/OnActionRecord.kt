/*
 * Callbacks, on top of OnCallBack, for record progress given as a String count and an Int time,
 * for bubble-menu and pause-button updates, and for record and screenshot results carrying a path.
 */
package com.priberio.recorder.event

interface OnActionRecord : OnCallBack {
    fun updateCount(data: String)
    fun dimBubbleRecord()
    fun updateBubbleMenu()
    fun updateBubbleMenuRecorder()
    fun startRecord()
    fun updateButtonPause(check: Boolean)
    fun onRecordFinished(resultFile: String)
    fun updateTimeRecord(data: Int)
    fun onScreenShotSuccess(path: String)
    fun onScreenShotFailed()
}
