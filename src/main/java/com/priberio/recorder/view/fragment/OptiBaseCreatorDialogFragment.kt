package com.priberio.recorder.view.fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/**
 * Base of the creator bottom sheets; CallBacks is what their host activity implements.
 */
abstract class OptiBaseCreatorDialogFragment : BottomSheetDialogFragment() {
    interface CallBacks {
        fun showLoading(isShow: Boolean)
        fun getFile(): File
        fun onAudioFileProcessed(convertedAudioFile: File)
        fun onFileProcessed(file: File)
        fun reInitPlayer()
        fun openGallery()
        fun openCamera()
        fun onDidNothing()
    }
}
