/*
 * Shows a dialog that plays a GIF file and offers to share it through a system chooser. The file
 * is handed over through the companion's shared field before the fragment is shown, so
 * onCreateDialog reads whichever file show last stored.
 */
package com.priberio.recorder.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.core.content.FileProvider
import com.priberio.recorder.R
import java.io.File
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class GIFDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Get the layout inflater
        val inflater = activity!!.layoutInflater

        val view = inflater.inflate(R.layout.dialog_gif_preview, null)
        val gifImageView = view.findViewById<GifImageView>(R.id.gif_view)

        // The drawable decodes from the path that show stored, so show must run before this
        // fragment is created, or the lateinit file is unset.
        val gifDrawable = GifDrawable(file.path)
        gifImageView.setImageDrawable(gifDrawable)
        gifDrawable.start()

        val alertDialog = AlertDialog.Builder(activity as Context)
            .setView(view)
            .setTitle("Preview")
            .setPositiveButton("Share") { dialog, which ->
                Log.v("tagName", file.path)

                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/gif"
                // The file goes out as a content URI from a FileProvider whose authority is the
                // package name plus ".provider", and the next line lets the chosen app read it.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity!!, activity!!.packageName + ".provider", file.absoluteFile))
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(share, "Share Emoji"))
            }
            .create()

        return alertDialog
    }

    companion object {
        val TAG = "javaClass"
        lateinit var file: File

        fun show(fragmentManager: FragmentManager, file: File) {
            // The file is stored before the fragment is shown so that onCreateDialog finds it.
            this.file = file
            GIFDialog().show(fragmentManager, TAG)
        }

    }


}
