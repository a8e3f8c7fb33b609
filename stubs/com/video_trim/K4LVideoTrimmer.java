// Stand-in for the K4LVideoTrimmer widget, which is not served here: a plain LinearLayout with a
// Cancel and a Save button. Save copies the whole source video to the destination folder; the
// maximum duration and information view are accepted, but the video is not cut.
package com.video_trim;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.video_trim.interfaces.OnK4LVideoListener;
import com.video_trim.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads its listeners, Uri and folder only when Save is pressed, and the result or error arrives
 * on a new thread.
 */
public class K4LVideoTrimmer extends LinearLayout {

    private String destinationPath;
    private Uri videoUri;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trimListener != null) {
                    trimListener.cancelAction();
                }
            }
        });
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        addView(cancel);
        addView(save);
    }

    public void setMaxDuration(int maxDuration) {
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        this.videoListener = listener;
    }

    public void setDestinationPath(String path) {
        this.destinationPath = path;
    }

    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        if (videoListener != null) {
            // This is called at once, and only if the listener was set first; the library instead
            // calls it once its video view has prepared the video.
            videoListener.onVideoPrepared();
        }
    }

    public void setVideoInformationVisibility(boolean visible) {
    }

    private void save() {
        if (trimListener == null) {
            return;
        }
        final OnTrimVideoListener listener = trimListener;
        final Uri source = videoUri;
        final String folder = destinationPath;
        listener.onTrimStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The folder must end in a separator, and a null folder gives a name starting with
                // "null", unlike the library, which falls back to external storage.
                File dest = new File(folder + "trimmed_" + System.currentTimeMillis() + ".mp4");
                try {
                    if (source == null || source.getPath() == null) {
                        throw new IOException("No video to trim");
                    }
                    copy(new File(source.getPath()), dest);
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                    return;
                }
                listener.getResult(Uri.fromFile(dest));
            }
        }, "K4LVideoTrimmer").start();
    }

    private static void copy(File src, File dest) throws IOException {
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
