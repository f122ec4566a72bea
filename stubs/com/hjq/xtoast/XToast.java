/*
 * Stand-in for the floating-window library XToast, which no registry here serves: only the members
 * the app calls. The content view floats in a window of its own, added through the activity's
 * WindowManager; it can be dragged with a finger, and stays until the duration ends (0: until the
 * activity goes).
 */
package com.hjq.xtoast;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

@SuppressWarnings("unchecked")
public class XToast<X extends XToast<?>> {

    public interface OnClickListener<V extends View> {
        void onClick(XToast<?> toast, V view);
    }

    private final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View contentView;
    private int duration;
    private boolean draggable;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    public XToast(Activity activity) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = Gravity.CENTER;
    }

    public X setContentView(int layoutId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, new FrameLayout(activity), false);
        return (X) this;
    }

    public X setDraggable() {
        draggable = true;
        return (X) this;
    }

    public X setDuration(int duration) {
        this.duration = duration;
        return (X) this;
    }

    public X setImageDrawable(int viewId, int drawableId) {
        ((ImageView) contentView.findViewById(viewId)).setImageResource(drawableId);
        return (X) this;
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        return (X) this;
    }

    public <V extends View> X setOnClickListener(int viewId, OnClickListener<V> listener) {
        V view = contentView.findViewById(viewId);
        view.setOnClickListener(v -> listener.onClick(this, view));
        return (X) this;
    }

    public X show() {
        if (draggable) {
            contentView.setOnTouchListener(this::drag);
        }
        windowManager.addView(contentView, params);
        if (duration > 0) {
            contentView.postDelayed(() -> windowManager.removeView(contentView), duration);
        }
        return (X) this;
    }

    /** Moves the window with the finger once it passes the touch slop; a touch that moved is no click. */
    private boolean drag(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                startX = location[0];
                startY = location[1];
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(activity).getScaledTouchSlop()) {
                    return false;
                }
                dragging = true;
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = startX + (int) dx;
                params.y = startY + (int) dy;
                windowManager.updateViewLayout(view, params);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                return false;
            default:
                return false;
        }
    }
}
