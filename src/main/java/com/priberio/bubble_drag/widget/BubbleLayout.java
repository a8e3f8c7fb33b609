/*
 * Turns touches on an overlay window into either a drag that moves the window or a tap. Each
 * gesture starts in startTouch, which records the pointer's screen position and the window offset,
 * and isDrag compares later positions with the system touch slop. onInterceptTouchEvent takes the
 * gesture from child views once it becomes a drag. While dragging, onTouchEvent rewrites the
 * WindowManager.LayoutParams it shares with BubblesManager and asks the manager to apply them; on
 * release the manager decides whether the bubble was dropped on the trash. Until attach runs,
 * viewParams is null and no move is applied.
 */
package com.priberio.bubble_drag.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Root of a floating bubble. A movable bubble follows a drag, a tap calls the click listener, and a
 * trash bubble dropped on the manager's trash layout is removed and calls the remove listener.
 */
public class BubbleLayout extends FrameLayout {
    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    private OnBubbleClickListener onBubbleClickListener;
    private OnBubbleRemoveListener onBubbleRemoveListener;
    private boolean trash;
    /**
     * Starts true, so a new bubble can be dragged until setMoved(false); it gates both
     * intercepting and moving.
     */
    private boolean moved = true;
    private BubblesManager manager;
    private WindowManager.LayoutParams viewParams;
    /**
     * In pixels; the pointer must travel more than this on either axis from the down point before
     * the gesture counts as a drag.
     */
    private final int touchSlop;
    /**
     * Screen coordinates at ACTION_DOWN; raw values are used because the window moves under the
     * finger, so view-relative coordinates would shift with every move.
     */
    private float downRawX, downRawY;
    /**
     * Window offset at ACTION_DOWN; each move sets the new offset to this plus the pointer's
     * travel.
     */
    private int downX, downY;
    /**
     * Once set, the slop is not checked again until the next down, so the bubble keeps following
     * even if the finger comes back inside the slop.
     */
    private boolean dragging;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        onBubbleClickListener = listener;
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        onBubbleRemoveListener = listener;
    }

    public boolean isTrash() {
        return trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    /** Whether the bubble may be dragged. */
    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    /**
     * Called from BubblesManager.addBubble; params is the same object given to WindowManager, so x
     * and y edits take effect when the manager pushes it with updateViewLayout.
     */
    void attach(BubblesManager manager, WindowManager.LayoutParams params) {
        this.manager = manager;
        this.viewParams = params;
    }

    WindowManager.LayoutParams getViewParams() {
        return viewParams;
    }

    void notifyRemoved() {
        if (onBubbleRemoveListener != null) onBubbleRemoveListener.onBubbleRemoved(this);
    }

    /** Applies the bubble's current position and size to its window. */
    public void updateLayout() {
        if (manager != null) manager.updateLayout(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A drag that starts on a child button moves the bubble instead of clicking the child.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) startTouch(event);
        // Only a move past the slop returns true; the rest of the gesture then goes to this view's
        // onTouchEvent, which starts dragging on its first move.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && moved && isDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: down at raw (100, 200) with the window at (10, 50); a move to (130,
                // 190) sets x to 10 + 30 = 40 and y to 50 - 10 = 40.
                if (moved && (dragging || isDrag(event)) && viewParams != null) {
                    dragging = true;
                    viewParams.x = downX + (int) (event.getRawX() - downRawX);
                    viewParams.y = downY + (int) (event.getRawY() - downRawY);
                    // The manager applies the new position and shows the trash window if this is a
                    // trash bubble.
                    manager.onBubbleMoved(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // An up after a drag never counts as a click; an up that stayed inside the slop
                // goes to performClick.
                if (dragging) {
                    dragging = false;
                    manager.onBubbleReleased(this);
                } else {
                    performClick();
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, go to FrameLayout; dragging is left as is
                // until the next down resets it.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // The framework call sends the accessibility click event and runs any OnClickListener
        // before the bubble listener is told.
        super.performClick();
        if (onBubbleClickListener != null) onBubbleClickListener.onBubbleClick(this);
        return true;
    }

    private void startTouch(MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        // Before attach, the down offset falls back to 0.
        downX = viewParams == null ? 0 : viewParams.x;
        downY = viewParams == null ? 0 : viewParams.y;
        dragging = false;
    }

    private boolean isDrag(MotionEvent event) {
        return Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop;
    }
}
