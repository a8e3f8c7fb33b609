// Stand-in for the GifImageView of android-gif-drawable, which is not served here (its native
// decoder cannot load on a JVM host): a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
