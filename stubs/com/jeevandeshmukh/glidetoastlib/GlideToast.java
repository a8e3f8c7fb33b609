// Stand-in for the GlideToast styled-toast library, which is not served here: shows a plain
// android.widget.Toast with the text at the given gravity; the toast type is accepted but not styled.
package com.jeevandeshmukh.glidetoastlib;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class GlideToast {

    public static final int LENGTHTOOLONG = Toast.LENGTH_LONG;
    public static final String FAILTOAST = "FAILTOAST";
    public static final int TOP = Gravity.TOP;

    private final Activity activity;
    private final String text;
    private final int duration;
    private final int gravity;

    private GlideToast(Activity activity, String text, int duration, int gravity) {
        this.activity = activity;
        this.text = text;
        this.duration = duration;
        this.gravity = gravity;
    }

    public static GlideToast makeToast(Activity activity, String text, int duration, String type, int gravity) {
        return new GlideToast(activity, text, duration, gravity);
    }

    public void show() {
        Toast toast = Toast.makeText(activity, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
