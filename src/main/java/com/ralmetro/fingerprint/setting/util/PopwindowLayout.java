/*
 * A frame layout that lets one registered listener claim key events before normal dispatch; each
 * call to setDispatchKeyEventListener replaces the previous listener.
 */
package com.ralmetro.fingerprint.setting.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Root of the pop-up windows: it offers each key event to its listener first.
 */
public class PopwindowLayout extends FrameLayout {
    private DispatchKeyEventListener mDispatchKeyEventListener;

    public interface DispatchKeyEventListener {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    public PopwindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchKeyEventListener(DispatchKeyEventListener listener) {
        mDispatchKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A listener that returns true consumes the event, so the children and the default
        // handling never see it; with no listener, or false, dispatch goes on as usual.
        if (mDispatchKeyEventListener != null && mDispatchKeyEventListener.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
