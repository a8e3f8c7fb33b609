/*
 * Owns the overlay windows: each bubble and one optional trash window are added through
 * WindowManager, and each bubble shares its LayoutParams with the manager. The expected order is
 * Builder setters, build, initialize to add the hidden trash window, then addBubble, which posts
 * each addition to the main thread. During a drag BubbleLayout calls onBubbleMoved and
 * onBubbleReleased; the manager pushes the new position, shows the trash while a trash bubble
 * moves, and on release removes that bubble if its rectangle overlaps the trash window.
 * removeAllBubble takes every window down and stops later additions for good.
 */
package com.priberio.bubble_drag.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Floats bubbles over other apps through the WindowManager and shows the trash layout at the bottom
 * of the screen while a trash bubble is dragged.
 */
public class BubblesManager {
    private final Context context;
    private final WindowManager windowManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bubbles currently added to the window manager; updateLayout checks membership so
     * WindowManager is only asked to update views it holds.
     */
    private final List<BubbleLayout> bubbles = new ArrayList<>();
    private int trashLayoutResourceId;
    private OnInitializedCallback initializationCallback;
    private View trashLayout;
    private WindowManager.LayoutParams trashParams;
    /**
     * Once set by removeAllBubble it never clears, so this manager cannot add bubbles again.
     */
    private boolean removed;

    private BubblesManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void initialize() {
        // A resource id of 0 means no trash window; onBubbleReleased then returns at once and no
        // bubble is removed by dropping.
        if (trashLayoutResourceId != 0) {
            trashLayout = LayoutInflater.from(context).inflate(trashLayoutResourceId, null);
            // Measured before attaching so the window can be sized to the layout's own size.
            trashLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Centres the trash horizontally with its bottom on the screen's bottom edge: on a
            // 1080 x 1920 screen, a 200 x 150 layout gets x 440 and y 1770.
            trashParams = buildParams((metrics.widthPixels - trashLayout.getMeasuredWidth()) / 2,
                    metrics.heightPixels - trashLayout.getMeasuredHeight());
            // Fixed to the measured size rather than WRAP_CONTENT, so isOverTrash can build its
            // rectangle straight from trashParams.
            trashParams.width = trashLayout.getMeasuredWidth();
            trashParams.height = trashLayout.getMeasuredHeight();
            trashLayout.setVisibility(View.GONE);
            windowManager.addView(trashLayout, trashParams);
        }
        // Runs on the calling thread after the trash window is added, or at once when there is
        // none.
        if (initializationCallback != null) initializationCallback.onInitialized();
    }

    /** May be called from any thread; the bubble is added on the main thread. */
    public void addBubble(final BubbleLayout bubble, final int x, final int y) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A bubble that arrives after removeAllBubble would outlive its owner.
                if (removed) return;
                // Each bubble gets its own params with top-left gravity, so x and y are offsets
                // from the screen's top-left corner.
                WindowManager.LayoutParams params = buildParams(x, y);
                bubble.attach(BubblesManager.this, params);
                bubbles.add(bubble);
                windowManager.addView(bubble, params);
            }
        });
    }

    public void dimMenu(BubbleLayout bubble, float alpha) {
        bubble.setAlpha(alpha);
    }

    public void setX(BubbleLayout bubble, int x) {
        // Does nothing until addBubble has run on the main thread and attached the params.
        if (bubble.getViewParams() == null) return;
        bubble.getViewParams().x = x;
        updateLayout(bubble);
    }

    public void removeAllBubble() {
        removed = true;
        // Runs on the calling thread, unlike addBubble; additions still queued are dropped by the
        // removed check.
        for (BubbleLayout bubble : bubbles) windowManager.removeView(bubble);
        bubbles.clear();
        if (trashLayout != null) windowManager.removeView(trashLayout);
        trashLayout = null;
    }

    void updateLayout(BubbleLayout bubble) {
        if (bubbles.contains(bubble)) windowManager.updateViewLayout(bubble, bubble.getViewParams());
    }

    void onBubbleMoved(BubbleLayout bubble) {
        updateLayout(bubble);
        // Only trash bubbles reveal the trash window; others drag without it.
        if (bubble.isTrash() && trashLayout != null) trashLayout.setVisibility(View.VISIBLE);
    }

    void onBubbleReleased(BubbleLayout bubble) {
        // The trash is hidden on every release, whatever the bubble.
        if (trashLayout == null) return;
        trashLayout.setVisibility(View.GONE);
        if (bubble.isTrash() && isOverTrash(bubble)) {
            bubbles.remove(bubble);
            windowManager.removeView(bubble);
            bubble.notifyRemoved();
        }
    }

    /**
     * Compares the two windows' top-left rectangles in screen coordinates. An unlaid-out bubble
     * falls back to its measured size and to at least 1 pixel. Example: trash at (440, 1770) sized
     * 200 x 150 and a 100 x 100 bubble at (500, 1700) overlap, since 1700 to 1800 crosses 1770.
     */
    private boolean isOverTrash(BubbleLayout bubble) {
        WindowManager.LayoutParams p = bubble.getViewParams();
        int width = bubble.getWidth() > 0 ? bubble.getWidth() : bubble.getMeasuredWidth();
        int height = bubble.getHeight() > 0 ? bubble.getHeight() : bubble.getMeasuredHeight();
        Rect trash = new Rect(trashParams.x, trashParams.y,
                trashParams.x + trashParams.width, trashParams.y + trashParams.height);
        return trash.intersects(p.x, p.y, p.x + Math.max(width, 1), p.y + Math.max(height, 1));
    }

    private static WindowManager.LayoutParams buildParams(int x, int y) {
        // From Android O overlays must use TYPE_APPLICATION_OVERLAY; earlier releases use
        // TYPE_PHONE. Both need the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        return params;
    }

    /**
     * The constructor creates the manager and the setters write its fields directly; build returns
     * that same instance, and initialize still has to be called on it.
     */
    public static class Builder {
        private final BubblesManager manager;

        public Builder(Context context) {
            manager = new BubblesManager(context);
        }

        public Builder setTrashLayout(int trashLayoutResourceId) {
            manager.trashLayoutResourceId = trashLayoutResourceId;
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback callback) {
            manager.initializationCallback = callback;
            return this;
        }

        public BubblesManager build() {
            return manager;
        }
    }
}
