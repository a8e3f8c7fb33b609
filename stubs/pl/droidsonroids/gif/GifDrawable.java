// Stand-in for the GifDrawable of android-gif-drawable, which is not served here (its native
// decoder cannot load on a JVM host): shows the GIF's first frame, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(null, decodeFirstFrame(filePath));
    }

    /** Only the first frame is shown, so there is no animation to start. */
    public void start() {
    }

    private static Bitmap decodeFirstFrame(String filePath) throws IOException {
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + filePath);
        }
        return bitmap;
    }
}
