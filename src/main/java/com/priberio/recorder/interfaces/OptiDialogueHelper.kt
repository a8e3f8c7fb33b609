package com.priberio.recorder.interfaces

import com.priberio.recorder.view.fragment.OptiBaseCreatorDialogFragment
import java.io.File

interface OptiDialogueHelper {
    //Set Mode of the Dialog
    fun setMode(mode: Int)

    //Set Source to be processed
    fun setFilePathFromSource(file: File)

    //Set Duration of video which needs to be processed
    fun setDuration(duration: Long)

    /**
     * The parameter is nullable, so implementations must cope with no CallBacks.
     */
    fun setHelper(helper: OptiBaseCreatorDialogFragment.CallBacks?)
}
