/*
 * Wraps an Android PopupWindow whose options are collected by the nested builder and applied once,
 * in the private constructor that create calls. The popup is sized to its content, and its focus
 * and outside-touch behaviour are fixed when it is created. Only the dimming waits until
 * showAtLocation, because it changes the popup's own window. Dismissing and the showing state go
 * straight to the wrapped PopupWindow.
 */
package com.garlara.tbabylistenstory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow made through a builder: the content view, whether the screen behind is dimmed,
 * whether a touch outside dismisses it, and whether it takes focus.
 */
public class CustomPopWindow {
    /**
     * Used only to reach the window manager when the screen behind is dimmed.
     */
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final boolean mBackgroundDark;

    private CustomPopWindow(PopupWindowBuilder builder) {
        mContext = builder.mContext;
        mBackgroundDark = builder.mBackgroundDark;
        // Both sizes wrap the content view; focusable comes from the builder and stays true unless
        // setFocusable(false) was called.
        mPopupWindow = new PopupWindow(builder.mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.mFocusable);
        mPopupWindow.setOutsideTouchable(builder.mOutsideTouchDismiss);
        // On older Android releases a PopupWindow without a background may not dismiss on an
        // outside touch, so a transparent one is set whenever that dismissal is asked for.
        if (builder.mOutsideTouchDismiss) {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The popup must be added first: only then does its root view carry the
     * WindowManager.LayoutParams that the dim flag and amount are written into. Returns itself for
     * chaining.
     */
    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        if (mBackgroundDark) {
            // The popup's own window dims what lies behind it, so the dimming ends with the popup.
            View window = mPopupWindow.getContentView().getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // 0.5 darkens what lies behind by half; 0 would leave it unchanged and 1 would dim it
            // fully.
            params.dimAmount = 0.5f;
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(window, params);
        }
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * setView must be called before create, since the popup shows and dims through that view; the
     * other options default to no dimming, no outside dismissal and focusable.
     */
    public static class PopupWindowBuilder {
        private final Context mContext;
        private View mView;
        private boolean mBackgroundDark;
        private boolean mOutsideTouchDismiss;
        private boolean mFocusable = true;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        public PopupWindowBuilder setView(View view) {
            mView = view;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mBackgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean dismiss) {
            mOutsideTouchDismiss = dismiss;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
